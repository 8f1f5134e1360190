/*
 * Names three card styles, Surface, OnCard and OnColor, with $ENTRIES built from values().
 */
package app.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CardStyle {
    Surface,
    OnCard,
    OnColor;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
