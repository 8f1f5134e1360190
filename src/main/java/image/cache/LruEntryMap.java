/*
 * Subclass of u.b0_2 that maps its untyped callbacks to typed ones: j reports each entry's weight
 * as its stored size, and b passes each removed old value on to the owning LruBitmapCache's sized
 * cache.
 */
package image.cache;

import u.b0_2;

public final class LruEntryMap extends b0_2 {
   final LruBitmapCache cache;

   LruEntryMap(int maxSize, LruBitmapCache cache) {
      super(maxSize);
      this.cache = cache;
   }

   // Removed entries are passed on to the sized cache
   protected void onEntryEvicted(boolean evicted, ImageCache.CacheKey key, LruBitmapCache.Entry oldValue, LruBitmapCache.Entry newValue) {
      // The evicted flag and newValue are ignored, so every call forwards oldValue with its
      // recorded size.
      LruBitmapCache.getSizedCache(this.cache).put(key, oldValue.getBitmap(), oldValue.getExtras(), oldValue.getSize());
   }

   protected int weigh(ImageCache.CacheKey key, LruBitmapCache.Entry value) {
      return value.getSize();
   }

   @Override
   public void b(boolean evicted, Object key, Object oldValue, Object newValue) {
      this.onEntryEvicted(evicted, (ImageCache.CacheKey)key, (LruBitmapCache.Entry)oldValue, (LruBitmapCache.Entry)newValue);
   }

   @Override
   public int j(Object key, Object value) {
      return this.weigh((ImageCache.CacheKey)key, (LruBitmapCache.Entry)value);
   }
}
