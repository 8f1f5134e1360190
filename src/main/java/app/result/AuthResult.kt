package app.result

/** Outcome of a backend call: the parsed data, or a message with what is known of the failure. */
sealed class AuthResult {
    data class FetchSuccess(val data: Any?) : AuthResult()

    data class Failure(
        val message: String,
        val statusCode: Int? = null,
        val throwable: Throwable? = null,
        val fieldErrors: Map<String, String> = emptyMap(),
    ) : AuthResult()
}
