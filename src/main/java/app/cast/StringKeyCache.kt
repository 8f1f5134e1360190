/*
 * Caches byte arrays by String key; maxSize limits their combined byte length, not entry count.
 */
package app.cast

import android.util.LruCache

class StringKeyCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize) {

    override fun sizeOf(key: String, value: ByteArray): Int = weigh(key, value)

    protected fun weigh(key: String, value: ByteArray): Int = value.size
}
