/*
 * Contract for a bitmap cache keyed by ImageCache.CacheKey: get looks up a CacheValue, put stores
 * a bitmap with extras, and trimMemory reacts to a level.
 */
package image.cache;

import android.graphics.Bitmap;

import java.util.Map;

public interface BitmapCache {
   ImageCache.CacheValue get(ImageCache.CacheKey key);

   void put(ImageCache.CacheKey key, Bitmap bitmap, Map extras);

   void trimMemory(int level);
}
