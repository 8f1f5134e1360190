package app.player;

/**
 * Holds static helpers only. Being abstract, it cannot be instantiated directly.
 */
public abstract class Hooks {
    // Intentionally does nothing.
    public static void noop() {}
}
