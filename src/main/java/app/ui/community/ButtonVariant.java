/*
 * Three button styles, with an entries list built once from values().
 */
package app.ui.community;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum ButtonVariant {
   Primary,
   Secondary,
   Outlined;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
