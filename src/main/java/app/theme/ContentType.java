/*
 * Five content categories, with a Kotlin entries list created once from values() when the enum
 * loads.
 */
package app.theme;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentType {
   MOVIE,
   SERIES,
   ANIME,
   DORAMA,
   NOVELA;

   private static final EnumEntries entries;

   static {
      entries = EnumEntriesKt.enumEntries(values()); }
}
