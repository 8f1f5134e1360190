/*
 * Turns an icon name and any number of SVG path strings into a d_2 on a 24 by 24 grid; every
 * AppIcons create method goes through createIcon, which forwards the varargs array unchanged.
 */
package app.icons;

import k2.s4_2;
import k2.t4_2;
import k2.u1_2;
import k2.u4_2;

import p2.d_2;
import p2.o_2;

import y3.h_2;

public abstract class PathIconKt {
   public static final d_2 createIcon(String name, String... paths) {
      return buildIcon(name, paths);
   }

   /**
    * Unlike IconBuilderKt.buildIcon, each path gets a new s4_2 object, null in the fill slot, 0 as
    * blend value, and the fixed 1.7F where that class passes its float; with no paths, builder.f()
    * runs with nothing added.
    */
   private static final d_2 buildIcon(String name, String... paths) {
      int defaultSize = 24;
      float defaultSizeF = (float)defaultSize;
      var builder = new d_2.a_2(name, h_2.g((float)defaultSize), h_2.g(defaultSizeF), defaultSizeF, defaultSizeF, 0L, 0, false, 224, null);

      // Each path string is parsed and added to a 24x24 vector.
      for (String p : paths) {
         d_2.a_2.d(
            builder,
            o_2.a(p),
            0,
            null,
            null,
            0.0F,
            new s4_2(u1_2.b.a(), null),
            0.0F,
            1.7F,
            t4_2.a.b(),
            u4_2.a.c(),
            0.0F,
            0.0F,
            0.0F,
            0.0F,
            15454,
            null
         );
      }

      return builder.f();
   }
}
