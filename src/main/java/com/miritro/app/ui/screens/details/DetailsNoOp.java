package com.miritro.app.ui.screens.details;

/**
 * Hook that does nothing.
 */
public abstract class DetailsNoOp {
    /**
     * Has no body, so calling it has no effect.
     */
    public static void doNothing() {
    }
}
