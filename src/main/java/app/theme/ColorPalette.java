/*
 * Singleton of theme colors stored as packed long values. surface and onSurface are copied from
 * BasePalette when the class loads, brand colors come from w1_2.d applied to fixed constants, and
 * chartColors is a list of six colors. getOverlay reads BasePalette.getPrimary on every call
 * instead of keeping a copy.
 */
package app.theme;

import java.util.List;

import k2.u1_2;
import k2.w1_2;

import zo.u_2;

public final class ColorPalette {
   public static final ColorPalette INSTANCE = new ColorPalette();
   private static final long surface;
   private static final long onSurface;
   private static final long brandBlue;
   private static final long brandRed;
   private static final long brandTeal;
   private static final long brandAmber;
   private static final long brandGreen;
   private static final long brandIndigo;
   private static final List chartColors;
   public static final int spacingUnit = 8;

   private ColorPalette() {
   }

   public final long getSurface() {
      return surface;
   }

   public final long getOnSurface() {
      return onSurface;
   }

   public final List getChartColors() {
      return chartColors;
   }

   public final long getOverlay() {
      return BasePalette.getPrimary();
   }

   static {
      surface = BasePalette.getSurface();
      // onSurface takes BasePalette's background value.
      onSurface = BasePalette.getBackground();
      brandBlue = w1_2.d(4284327615L);
      brandRed = w1_2.d(4292898690L);
      brandTeal = w1_2.d(4284987802L);
      brandAmber = w1_2.d(4293048166L);
      brandGreen = w1_2.d(4287462103L);
      // brandIndigo uses the same constant as brandTeal, so both hold the same color.
      brandIndigo = w1_2.d(4284987802L);
      // Each color is wrapped by u1_2.h before it goes into the list, so the elements are u1_2
      // objects and not raw longs.
      chartColors = u_2.q(new u1_2[]{u1_2.h(w1_2.d(4288306798L)), u1_2.h(w1_2.d(4286278575L)), u1_2.h(w1_2.d(4283265428L)), u1_2.h(w1_2.d(4282286483L)), u1_2.h(w1_2.d(4284385907L)), u1_2.h(w1_2.d(4288444997L))});
   }

   public final long getBrandRed() {
      return brandRed;
   }

   public final long getBrandTeal() {
      return brandTeal;
   }

   public final long getBrandGreen() {
      return brandGreen;
   }

   public final long getBrandAmber() {
      return brandAmber;
   }
}
