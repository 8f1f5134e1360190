/*
 * Caches byte arrays by Int key; maxSize limits their combined byte length.
 */
package app.cast

import android.util.LruCache

class IntKeyCache(maxSize: Int) : LruCache<Int, ByteArray>(maxSize) {

    override fun sizeOf(key: Int, value: ByteArray): Int = weigh(key, value)

    protected fun weigh(key: Int, value: ByteArray): Int = value.size
}
