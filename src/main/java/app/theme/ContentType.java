package app.theme;

import gp.a_2;
import gp.b_2;

public enum ContentType {
   MOVIE,
   SERIES,
   ANIME,
   DORAMA,
   NOVELA;

   /**
    * Follows declaration order, which also fixes each ordinal.
    */
   private static final a_2 entries;

   static {
      entries = b_2.a(values()); }
}
