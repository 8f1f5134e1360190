/*
 * Process-wide holder for a Function1, kept in a volatile static field so a value set on one
 * thread is visible to readers on others.
 */
package app.ui.notices;

import kotlin.jvm.functions.Function1;

public final class ActiveTheme {

    public static final ActiveTheme INSTANCE = new ActiveTheme();
    public static final int spacing = 8;
    private static volatile Function1 current;

    private ActiveTheme() {
    }

    public Function1 getCurrent() {
        return current;
    }

    public void setCurrent(Function1 current) {
        ActiveTheme.current = current;
    }
}
