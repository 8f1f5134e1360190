package com.miritro.app.data.local.cache

import app.repository.ApiCacheEntity
import app.repository.DownloadRepository
import com.miritro.app.MiritroApp
import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** JSON-in/out cache backed by the app database. All reads `suspend` or emit as a `Flow`. */
class JsonCacheStore private constructor(
    private val dao: DownloadRepository,
    private val gson: Gson = Gson()
) {
    /** Cached value as `type`, or null if missing/invalid/expired. */
    suspend fun <T : Any> getCached(key: String, type: Type, maxAgeMillis: Long): T? {
        val entity = dao.fetchProductItem(key) ?: return null
        // A maxAgeMillis of zero or less disables expiry. With maxAgeMillis 5000, a row updated
        // 6000 ms ago returns null.
        if (maxAgeMillis > 0 && System.currentTimeMillis() - entity.updatedAt > maxAgeMillis) return null
        // Unparseable JSON yields null instead of throwing.
        return withContext(Dispatchers.IO) { runCatching { gson.fromJson<T>(entity.payloadJson, type) }.getOrNull() }
    }

    /** Reactive view: re-emit when the underlying row changes, mapped through Gson. */
    fun <T : Any> observe(key: String, type: Type): Flow<T?> =
        dao.observeProductItem(key)
            .map { e -> e?.payloadJson?.let { runCatching { gson.fromJson<T>(it, type) }.getOrNull() } }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)

    /** Save a value under one key. */
    suspend fun put(key: String, value: Any?) = putAll(listOf(key), value)

    /** Save a value under several keys. */
    suspend fun putAll(keys: Collection<String>, value: Any?) {
        // An empty key set returns before serializing, so pruning is not triggered.
        if (keys.isEmpty()) return
        // Serialized once; the same JSON string is written under every key.
        val json = withContext(Dispatchers.IO) { gson.toJson(value) }
        keys.forEach { dao.saveProfile(ApiCacheEntity(it, json)) }
        // Stale entries are pruned only once per instance.
        if (trimming.compareAndSet(false, true)) {
            // Failures here are swallowed, and the flag is already set, so a failed prune is not
            // retried by this instance.
            runCatching {
                val cutoff = System.currentTimeMillis() - PRUNE_MAX_AGE_MS
                dao.loadItemById(cutoff)
            }
        }
    }

    suspend fun remove(key: String) = dao.fetchPlaylist(key)
    suspend fun invalidate(keyPrefix: String) = dao.removeEntry(keyPrefix)

    companion object {
        const val PRUNE_MAX_AGE_DAYS: Long = 7
        // 7 × 24 × 60 × 60,000 = 604,800,000 ms.
        const val PRUNE_MAX_AGE_MS: Long = PRUNE_MAX_AGE_DAYS * 24 * 60 * 60_000L
        // The default lazy is synchronized, so concurrent first calls share one instance.
        private val instanceLazy = lazy { JsonCacheStore(MiritroDatabase.getInstance(MiritroApp.getInstance()).apiCacheDao()) }
        fun getInstance(): JsonCacheStore = instanceLazy.value
    }
    private val trimming = AtomicBoolean(false)
}
