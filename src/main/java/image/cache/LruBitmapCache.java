/*
 * Memory cache that keeps bitmaps in an LruEntryMap, weighted by the size BitmapSizer reports, up
 * to maxSize in total. Entries that leave the map are handed to the SizedBitmapCache by
 * LruEntryMap's callback. Bitmaps larger than the whole limit skip the map and go to that cache
 * directly. Each hit wraps the stored bitmap and extras in a new CacheValue.
 */
package image.cache;

import android.graphics.Bitmap;

import imageutil.BitmapSizer;

import java.util.Map;

public final class LruBitmapCache implements BitmapCache {
   private final SizedBitmapCache sizedCache;
   private final LruEntryMap entries;

   public LruBitmapCache(int maxSize, SizedBitmapCache sizedCache) {
      this.sizedCache = sizedCache;
      this.entries = new LruEntryMap(maxSize, this);
   }

   @Override
   public void trimMemory(int level) {
      // Level 40 and above calls evictAll. Levels 10 to 19 pass half the current total to the
      // map's k, so a total weight of 8000000 gives 4000000. Every other level does nothing.
      if (level >= 40) {
         this.evictAll();
      } else {
         if (10 <= level && level < 20) {
            this.entries.k(this.size() / 2);
         }

      }
   }

   @Override
   public ImageCache.CacheValue get(ImageCache.CacheKey key) {
      // The map returns null on a miss, and the method returns null too.
      LruBitmapCache.Entry entry = (LruBitmapCache.Entry)this.entries.d(key);
      return entry != null ? new ImageCache.CacheValue(entry.getBitmap(), entry.getExtras()) : null;
   }

   @Override
   public void put(ImageCache.CacheKey key, Bitmap bitmap, Map extras) {
      int size = BitmapSizer.sizeOf(bitmap);
      // A bitmap whose size equals maxSize still goes into the map.
      if (size <= this.maxSize()) {
         this.entries.f(key, new LruBitmapCache.Entry(bitmap, extras, size));
      } else {
         // Too large for this cache: drop any old entry and hand the bitmap to the sized cache
         this.entries.g(key);
         this.sizedCache.put(key, bitmap, extras, size);
      }

   }

   public void evictAll() {
      this.entries.c();
   }

   public int maxSize() {
      return this.entries.e();
   }

   public int size() {
      return this.entries.i();
   }

   /**
    * Static accessor that lets LruEntryMap reach the private sized cache.
    */
   public static final SizedBitmapCache getSizedCache(LruBitmapCache cache) {
      return cache.sizedCache;
   }

   /**
    * Immutable record of a bitmap, its extras and the size computed once at put time, which the
    * map uses as the weight.
    */
   static final class Entry {
      private final Bitmap bitmap;
      private final Map extras;
      private final int size;

      public Entry(Bitmap bitmap, Map extras, int size) {
         this.bitmap = bitmap;
         this.extras = extras;
         this.size = size;
      }

      public final Bitmap getBitmap() {
         return this.bitmap;
      }

      public final Map getExtras() {
         return this.extras;
      }

      public final int getSize() {
         return this.size;
      }
   }
}
