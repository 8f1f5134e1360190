/*
 * Checked exception whose only constructor wraps another Exception as its cause.
 */
package app.mileria;

public final class WrappedException extends Exception {
    public WrappedException(Exception exc) {
        super(exc);
    }
}
