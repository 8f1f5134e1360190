/*
 * Lifecycle that always reports open and whose shutdown does nothing.
 */
package app.http;

public final class AlwaysOpenLifecycle implements Lifecycle {

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void shutdown() {
        // no-op
    }
}
