/*
 * Presents a SizedBitmapCache as a BitmapCache by measuring each bitmap with BitmapSizer on put.
 * It keeps nothing itself.
 */
package image.cache;

import android.graphics.Bitmap;

import imageutil.BitmapSizer;

import java.util.Map;

public final class SizedBitmapAdapter implements BitmapCache {
   private final SizedBitmapCache sizedCache;

   public SizedBitmapAdapter(SizedBitmapCache sizedCache) {
      this.sizedCache = sizedCache;
   }

   @Override
   public void trimMemory(int level) {
   }

   @Override
   public ImageCache.CacheValue get(ImageCache.CacheKey key) {
      // Always returns null, even right after a put, because lookups are not forwarded.
      return null;
   }

   @Override
   public void put(ImageCache.CacheKey key, Bitmap bitmap, Map extras) {
      this.sizedCache.put(key, bitmap, extras, BitmapSizer.sizeOf(bitmap));
   }
}
