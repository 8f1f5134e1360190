package app.ui.components;

import gp.a_2;
import gp.b_2;

public enum CardStyle {
    Surface,
    OnCard,
    OnColor;

    /**
     * Built once from values() in declaration order. Reordering the constants changes it.
     */
    private static final a_2 $ENTRIES = b_2.a(values());
}
