/*
 * SizedBitmapCache that stores nothing: put discards its input, get always returns null, and
 * trimMemory does nothing.
 */
package image.cache;

import android.graphics.Bitmap;

import java.util.Map;

public final class NoOpSizedCache implements SizedBitmapCache {
   @Override
   public void trimMemory(int level) {
   }

   @Override
   public ImageCache.CacheValue get(ImageCache.CacheKey key) {
      return null;
   }

   @Override
   public void put(ImageCache.CacheKey key, Bitmap bitmap, Map extras, int size) {
   }
}
