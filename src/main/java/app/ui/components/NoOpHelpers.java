package app.ui.components;

/**
 * Offers one static method that takes no arguments and does nothing.
 */
public abstract class NoOpHelpers {
    public static void doNothing() {
    }
}
