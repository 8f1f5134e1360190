/*
 * Unchecked exception that keeps an HTTP Response, with a message like "HTTP 404: Not Found".
 */
package app.http;

import okhttp3.Response;

public final class HttpException extends RuntimeException {

    private final Response response;

    public HttpException(Response response) {
        super("HTTP " + response.code() + ": " + response.message());
        this.response = response;
    }

}
