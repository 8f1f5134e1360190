package app.ui.components;

import gp.a_2;
import gp.b_2;

public enum LoadingEffect {
    Shimmer,
    Pulse,
    Static;

    /**
     * Built once from values() in declaration order, so reorder the constants with care.
     */
    private static final a_2 $ENTRIES = b_2.a(values());
}
