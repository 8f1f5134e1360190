/*
 * Singleton of six float size steps computed once from h_2.g when the class loads.
 */
package app.theme;

import y3.h_2;

public final class SizeTokens {
   public static final SizeTokens INSTANCE = new SizeTokens();
   private static final float xxSmall;
   private static final float xSmall;
   private static final float small;
   private static final float medium;
   private static final float large;
   private static final float xLarge;

   private SizeTokens() {
   }

   public final float getXXSmall() {
      return xxSmall;
   }

   public final float getXSmall() {
      return xSmall;
   }

   public final float getSmall() {
      return small;
   }

   public final float getMedium() {
      return medium;
   }

   static {
      // The inputs are 4, 8, 12, 16, 24 and 32. Only the four smallest have getters, so large and
      // xLarge cannot be read from outside.
      xxSmall = h_2.g(4);
      xSmall = h_2.g(8);
      small = h_2.g(12);
      medium = h_2.g(16);
      large = h_2.g(24);
      xLarge = h_2.g(32);
   }
}
