/*
 * Singleton of five f_2 values built when the class loads. Only small and medium have getters.
 */
package app.theme;

import n0.f_2;
import n0.g_2;
import y3.h_2;

public final class Spacing {
   public static final Spacing INSTANCE = new Spacing();
   private static final f_2 small;
   private static final f_2 medium;
   private static final f_2 large;
   private static final f_2 xLarge;
   private static final f_2 huge;

   private Spacing() {
   }

   public final f_2 getSmall() {
      return small;
   }

   public final f_2 getMedium() {
      return medium;
   }

   static {
      // small through xLarge go through g_2.c with h_2.g of 8, 12, 16 and 20.
      small = g_2.c(h_2.g(8));
      medium = g_2.c(h_2.g(12));
      large = g_2.c(h_2.g(16));
      xLarge = g_2.c(h_2.g(20));
      // huge uses g_2.a with a plain 50 rather than an h_2.g value.
      huge = g_2.a(50);
   }
}
