/*
 * Names four button variants, Primary, Secondary, Danger and Text, with $ENTRIES built from
 * values().
 */
package app.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ButtonVariant {
    Primary,
    Secondary,
    Danger,
    Text;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
