package app.ui.community;

import gp.a_2;
import gp.b_2;

/**
 * Each tab keeps a Portuguese label apart from its constant name, so renaming a constant does not
 * change its label.
 */
public enum ProfileTab {
   Posts("Posts"),
   Liked("Curtidos"),
   Comments("Comentários"),
   Favorites("Favoritos");

   private static final a_2 entries = b_2.a(values());
   private final String label;

   ProfileTab(String label) {
      this.label = label;
   }

   /**
    * Built once from values(), which lists constants in declaration order.
    */
   public static a_2 getEntries() {
      return entries;
   }

   public final String getLabel() {
      return this.label;
   }
}
