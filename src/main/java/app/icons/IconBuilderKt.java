/*
 * Builds d_2 vector icons on a 24 by 24 grid from a name and an array of SVG path strings, passing
 * a caller-chosen float with each path. createFilledIcon is the public entry point and goes
 * through createFilled. The package-level variants differ only in whether the per-path fill slot
 * receives the shared s4_2 object or null, and in which y3_2.a value is passed as blendMode. The
 * $default bridges substitute 2.0F for the float, or y3_2.a.b() for blendMode, when their mask bit
 * is set.
 */
package app.icons;

import k2.s4_2;
import k2.t4_2;
import k2.u1_2;
import k2.u4_2;
import k2.y3_2;

import p2.d_2;
import p2.o_2;

import y3.h_2;

public abstract class IconBuilderKt {
   public static final d_2 createFilledIcon(String name, String[] paths, float viewportSize) {
      return createFilled(name, paths, viewportSize);
   }

   /**
    * Passes 24 twice through h_2.g and twice as a plain float, then adds one element per path; an
    * empty array still returns builder.f() with nothing added. A single s4_2 object is shared by
    * every path and fills two argument slots when fill is true, otherwise only one.
    */
   private static final d_2 buildIcon(String name, String[] paths, float viewportSize, boolean fill, int blendMode) {
      int defaultSize = 24;
      float defaultSizeF = (float)defaultSize;
      var builder = new d_2.a_2(name, h_2.g((float)defaultSize), h_2.g(defaultSizeF), defaultSizeF, defaultSizeF, 0L, 0, false, 224, null);
      s4_2 defaultFill = new s4_2(u1_2.b.a(), null);

      for (String pathData : paths) {
         d_2.a_2.d(
            builder,
            o_2.a(pathData),
            blendMode,
            null,
            fill ? defaultFill : null,
            0.0F,
            defaultFill,
            0.0F,
            viewportSize,
            t4_2.a.b(),
            u4_2.a.c(),
            0.0F,
            0.0F,
            0.0F,
            0.0F,
            15444,
            null
         );
      }

      return builder.f();
   }

   // Default-argument bridges: set bits in mask select the default value for that parameter.
   static d_2 buildIcon$default(String name, String[] paths, float viewportSize, boolean fill, int blendMode, int mask, Object marker) {
      // With mask 0x10 the given blendMode is ignored and y3_2.a.b() is used; with mask 0 it is
      // kept. No other bit and not marker is read.
      return buildIcon(name, paths, viewportSize, fill, (mask & 0x10) != 0 ? y3_2.a.b() : blendMode);
   }

   static final d_2 createFilled(String name, String[] paths, float viewportSize) {
      return buildIcon(name, paths, viewportSize, true, y3_2.a.b());
   }

   static d_2 createFilled$default(String name, String[] paths, float viewportSize, int mask, Object marker) {
      // Only bit 4, the third parameter, is checked: a call with 1.5F and mask 4 builds with 2.0F
      // instead.
      return createFilled(name, paths, (mask & 4) != 0 ? 2.0F : viewportSize);
   }

   static final d_2 createOutlined(String name, String[] paths, float viewportSize) {
      // Same as createFilled except that fill is false, so the fill slot gets null while the
      // shared s4_2 still goes in its other slot.
      return buildIcon(name, paths, viewportSize, false, y3_2.a.b());
   }

   static d_2 createOutlined$default(String name, String[] paths, float viewportSize, int mask, Object marker) {
      return createOutlined(name, paths, (mask & 4) != 0 ? 2.0F : viewportSize);
   }

   static final d_2 createSinglePathIcon(String name, String path, float viewportSize) {
      // Wraps the path in a one-element array and, unlike createFilled, passes y3_2.a.a() rather
      // than y3_2.a.b() as blendMode.
      return buildIcon(name, new String[]{path}, viewportSize, true, y3_2.a.a());
   }

   static d_2 createSinglePathIcon$default(String name, String path, float viewportSize, int mask, Object marker) {
      return createSinglePathIcon(name, path, (mask & 4) != 0 ? 2.0F : viewportSize);
   }
}
