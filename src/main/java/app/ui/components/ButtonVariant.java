package app.ui.components;

import gp.a_2;
import gp.b_2;

public enum ButtonVariant {
    Primary,
    Secondary,
    Danger,
    Text;

    /**
     * Built once from values(), so it follows declaration order. Reordering the constants changes
     * it.
     */
    private static final a_2 $ENTRIES = b_2.a(values());
}
