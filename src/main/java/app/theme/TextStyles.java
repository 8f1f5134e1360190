/*
 * Builds the app's typography once, at class load. On API 26 and above, a k_2 family is assembled
 * from six j_2 entries, each pairing FontRes.appFont with one entry of b0_2.b. Below 26, the
 * default from k_2.b.c() is used. createTextStyle turns a font size and line height into a u3_2
 * that carries w_2.f values, zero spacing and that shared family, and fifteen such styles fill one
 * ec_2. maxThreads holds x3.f_2.b.a() as read at load.
 */
package app.theme;

import android.os.Build;

import g1.ec_2;

import m3.u3_2;

import q3.a0_2;
import q3.b0_2;
import q3.j_2;
import q3.k_2;
import q3.r_2;

import res.FontRes;

import y3.w_2;

public abstract class TextStyles {
   private static final k_2 defaultDecoder;
   private static final int maxThreads;
   private static final ec_2 textStyles;

   public static final int getMaxThreads() {
      return maxThreads;
   }

   public static final ec_2 getTextStyles() {
      return textStyles;
   }

   private static final j_2 createFontFamily(b0_2 family) {
      // Each entry also carries an a0_2 setting built from family.k().
      return r_2.b(FontRes.appFont, family, 0, 0, new a0_2.d_2(new a0_2.a_2[]{a0_2.a.c(family.k())}), 12, null);
   }

   private static final u3_2 createTextStyle(int fontSize, int lineHeight, b0_2 fontFamily) {
      k_2 decoder = defaultDecoder;
      long size = w_2.f(fontSize);
      long height = w_2.f(lineHeight);
      long spacing = w_2.f(0);
      // The family passed in fills the third slot and the shared k_2 fills the sixth; the
      // remaining fields stay 0, 0L or null.
      return new u3_2(0L, size, fontFamily, null, null, decoder, null, spacing, null, null, null, 0L, null, null, null, 0, 0, height, null, null, null, 0, 0, null, 16645977, null);
   }

   static {
      k_2 family;
      // The bundled font is only used from API 26 on
      if (Build.VERSION.SDK_INT >= 26) {
         b0_2.a_2 weights = b0_2.b;
         j_2 firstFont = createFontFamily(weights.c());
         k_2 fonts = q3.l_2.a(firstFont, createFontFamily(weights.e()), createFontFamily(weights.d()), createFontFamily(weights.f()), createFontFamily(weights.a()), createFontFamily(weights.b()));
         family = fonts;
      } else {
         family = k_2.b.c();
      }

      defaultDecoder = family;
      maxThreads = x3.f_2.b.a();
      // Sizes shrink from 32/38 to 9/12, and the third and fourth styles are identical at 24/30.
      // The seven largest use b0_2.b.a(), and the smaller ones use f(), e() or d().
      textStyles = new ec_2(createTextStyle(32, 38, b0_2.b.a()), createTextStyle(28, 34, b0_2.b.a()), createTextStyle(24, 30, b0_2.b.a()), createTextStyle(24, 30, b0_2.b.a()), createTextStyle(22, 28, b0_2.b.a()), createTextStyle(20, 26, b0_2.b.a()), createTextStyle(18, 24, b0_2.b.a()), createTextStyle(14, 20, b0_2.b.f()), createTextStyle(12, 16, b0_2.b.f()), createTextStyle(14, 22, b0_2.b.e()), createTextStyle(12, 18, b0_2.b.e()), createTextStyle(11, 16, b0_2.b.e()), createTextStyle(13, 18, b0_2.b.d()), createTextStyle(11, 15, b0_2.b.e()), createTextStyle(9, 12, b0_2.b.e()));
   }
}
