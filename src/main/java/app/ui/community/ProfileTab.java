/*
 * Profile tabs, each with a Portuguese display label that is separate from name(). getEntries
 * returns them in declaration order from a list built once from values().
 */
package app.ui.community;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProfileTab {
   Posts("Posts"),
   Liked("Curtidos"),
   Comments("Comentários"),
   Favorites("Favoritos");

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
   private final String label;

   ProfileTab(String label) {
      this.label = label;
   }

   public static EnumEntries getEntries() {
      return entries;
   }

   public final String getLabel() {
      return this.label;
   }
}
