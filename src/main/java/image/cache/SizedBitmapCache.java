/*
 * Contract like BitmapCache, except that put also takes the bitmap's size as computed by the
 * caller.
 */
package image.cache;

import android.graphics.Bitmap;

import java.util.Map;

public interface SizedBitmapCache {
   ImageCache.CacheValue get(ImageCache.CacheKey key);

   void put(ImageCache.CacheKey key, Bitmap bitmap, Map extras, int size);

   void trimMemory(int level);
}
