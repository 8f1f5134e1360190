/*
 * Mutable holder for one float scale, which starts at 0.
 */
package app.config;

public class ScaleHolder {
   private float scale;

   public float getScale() {
      return this.scale;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }
}
