package app.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Names three loading effects, Shimmer, Pulse and Static, with $ENTRIES built from values().
 */
public enum LoadingEffect {
    Shimmer,
    Pulse,
    Static;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
