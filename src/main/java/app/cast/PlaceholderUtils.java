/*
 * Holds a single static method whose body does nothing.
 */
package app.cast;

public abstract class PlaceholderUtils {

    public static void noop() {
    }
}
