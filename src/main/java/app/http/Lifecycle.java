/*
 * Contract for reporting open state and shutting down, plus a boolean callback.
 */
package app.http;

public interface Lifecycle {

    boolean isOpen();

    void shutdown();

    interface Callback {
        void onResult(boolean exists);
    }
}
