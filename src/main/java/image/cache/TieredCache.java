/*
 * Joins a BitmapCache first tier with a SizedBitmapCache second tier. Lookups try the first tier
 * and fall back to the second on null, and trimMemory reaches both tiers in that order.
 */
package image.cache;

import imageutil.KeyHasher;

public final class TieredCache implements ImageCache {
   private final BitmapCache first;
   private final SizedBitmapCache second;

   public TieredCache(BitmapCache first, SizedBitmapCache second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public void trimMemory(int level) {
      this.first.trimMemory(level);
      this.second.trimMemory(level);
   }

   @Override
   public ImageCache.CacheValue get(ImageCache.CacheKey key) {
      ImageCache.CacheValue cached = this.first.get(key);
      // A second-tier hit is not copied back into the first tier.
      return cached == null ? this.second.get(key) : cached;
   }

   @Override
   public void put(ImageCache.CacheKey key, ImageCache.CacheValue value) {
      // Only the first tier is written; key extras and value extras are passed through KeyHasher
      ImageCache.CacheKey copiedKey = ImageCache.CacheKey.copy$default(key, null, KeyHasher.hash(key.getExtras()), 1, null);
      // get uses the caller's key as given, without hashing, so a later hit depends on that key
      // matching this copied key.
      this.first.put(copiedKey, value.getBitmap(), KeyHasher.hash(value.getExtras()));
   }
}
