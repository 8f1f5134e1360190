/*
 * Builds and caches lists of shots from the paged feed, one list per excluded content type.
 * getOrFetchPool runs under a single mutex: it reuses a fresh in-memory pool unless a refresh is
 * forced, and otherwise pages through the feed via collectShots and fetchPage. It then stores the
 * result in the map and writes the unfiltered pool to disk. getPool only reads, never fetches or
 * locks, and falls back to the disk file for the unfiltered key alone. Pools loaded from disk
 * never count as fresh, so the next getOrFetchPool call fetches again.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import androidx.annotation.Keep
import app.auth2.ApiClient
import com.miritro.app.models.Shot
import com.miritro.app.models.ShotsFeedData
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Collects the Shots feed into an in-memory pool per content-type filter; the unfiltered pool is
 * also cached on disk.
 */
object ShotFeedPool {

    /**
     * The caps are checked before each fetch, so the shot count can pass 600: at 599 shots one
     * more 50-shot page gives 649.
     */
    private const val MAX_PAGES = 20
    private const val MAX_SHOTS = 600
    private val mutex = Mutex()
    private val pools = ConcurrentHashMap<String, Pool>()
    private val gson = Gson()

    /** Seed sent with every feed request; fixed for the life of the process. */
    val sessionSeed: Long = (System.nanoTime() xor System.currentTimeMillis()) and 0x7fffffffL

    /**
     * A null filter maps to "__all__", the same key getPool uses when it loads the disk pool.
     */
    private fun poolKey(excludedContentType: String?): String = excludedContentType ?: "__all__"

    /**
     * Every field has a default, so Kotlin generates a no-argument constructor for Gson; a file
     * without shots yields null, which orEmpty handles.
     */
    @Keep
    data class DiskPool(
        val fetchedAtMs: Long = 0L,
        val complete: Boolean = false,
        val shots: List<Shot>? = null,
    )

    data class Pool(
        val shots: List<Shot>,
        val complete: Boolean,
        val fetchedAtMs: Long = System.currentTimeMillis(),
        private val fromDisk: Boolean = false,
    ) {
        /**
         * Fresh means built in this process within 10 minutes: at exactly 600000 ms old it is
         * still fresh, at 600001 ms it is not.
         */
        fun isFresh(): Boolean {
            if (fromDisk) return false
            val ageMs = System.currentTimeMillis() - fetchedAtMs
            return ageMs <= 10 * 60 * 1000L
        }
    }

    suspend fun getPool(context: Context, excludedContentType: String?): Pool? {
        // Any in-memory pool is returned here, whatever its age.
        pools[poolKey(excludedContentType)]?.let { return it }

        // Filtered pools are never written to disk, so there is nothing to load.
        if (excludedContentType != null) return null

        val cached = loadDiskPool(context) ?: return null
        // If a concurrent fetch stored a pool first, putIfAbsent keeps it, but the disk copy is
        // still returned.
        pools.putIfAbsent("__all__", cached)
        return cached
    }

    suspend fun getOrFetchPool(
        context: Context,
        excludedContentType: String?,
        forceRefresh: Boolean = false,
    ): Pool? = mutex.withLock {
        val key = poolKey(excludedContentType)
        val existing = pools[key]
        if (existing != null && !forceRefresh && existing.isFresh()) {
            return@withLock existing
        }

        // On failure the old pool stays in the map and null is returned.
        val collected = collectShots(excludedContentType) ?: return@withLock null
        pools[key] = collected

        if (excludedContentType == null) {
            saveDiskPool(context, collected)
        }

        collected
    }

    private suspend fun collectShots(excludedContentType: String?): Pool? {
        val byId = LinkedHashMap<Long, Shot>()
        var pagesFetched = 0
        var seedSeen = false
        var complete = false

        var cursor: Long? = null
        while (pagesFetched < MAX_PAGES && byId.size < MAX_SHOTS) {
            val page = fetchPage(cursor, excludedContentType) ?: break
            pagesFetched++
            if (page.seed != null) seedSeen = true
            for (shot in page.shots) {
                // The first copy of an id wins, and LinkedHashMap keeps the feed order.
                byId.putIfAbsent(shot.id, shot)
            }
            val next = page.nextCursor
            if (next == null || page.shots.isEmpty()) {
                complete = true
                break
            }
            cursor = next
        }

        // A failed first page gives null; a failure later returns the partial pool marked not
        // complete.
        if (pagesFetched == 0) return null

        // Feed not exhausted and unseeded: add one more page from a random cursor.
        if (!complete && !seedSeen) {
            val maxId = byId.keys.maxOrNull()
            if (maxId != null && maxId > 2) {
                // The start lies in [2, maxId): with maxId 900 it ranges from 2 to 899, and maxId
                // 3 allows only 2.
                val start = kotlin.random.Random.nextLong(2, maxId)
                val extra = fetchPage(start, excludedContentType)
                if (extra != null) {
                    for (shot in extra.shots) {
                        byId.putIfAbsent(shot.id, shot)
                    }
                }
            }
        }

        // With the default timestamp and fromDisk false, the new pool counts as fresh.
        return Pool(
            shots = byId.values.toList(),
            complete = complete,
        )
    }

    private suspend fun fetchPage(
        cursor: Long?,
        excludedContentType: String?,
    ): ShotsFeedData? = runCatching {
        val response = ApiClient.apiService.getShotsFeed(cursor, 50, excludedContentType, sessionSeed)

        // A failed HTTP status or success == false gives null, and runCatching turns thrown errors
        // into null as well.
        if (!response.isSuccessful || response.body()?.success == false) {
            null
        } else {
            response.body()?.data
        }
    }.getOrNull()

    private suspend fun loadDiskPool(context: Context): Pool? = withContext(Dispatchers.IO) {
        runCatching {
            val file = File(context.applicationContext.filesDir, "shots_feed_pool_v1.json")
            if (!file.exists()) return@withContext null
            val disk = gson.fromJson(file.readText(), DiskPool::class.java) ?: return@withContext null
            // Entries with a non-positive id or a blank player URL are dropped.
            val list = disk.shots.orEmpty().filter { it.id > 0 && !it.playerUrl.isBlank() }
            if (list.isEmpty()) return@withContext null
            // Files older than 12 hours are ignored.
            if (System.currentTimeMillis() - disk.fetchedAtMs > 12 * 60 * 60 * 1000L) {
                return@withContext null
            }
            Pool(shots = list, complete = disk.complete, fetchedAtMs = disk.fetchedAtMs, fromDisk = true)
        }.getOrNull()
    }

    private suspend fun saveDiskPool(context: Context, pool: Pool): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val snapshot = pool.shots.map { it.copy() }
            val file = File(context.applicationContext.filesDir, "shots_feed_pool_v1.json")
            // The JSON goes to a temp file first, so the real file is replaced only after the
            // write finishes; if the rename fails, the target is deleted and the rename retried.
            val tmp = File(file.parentFile, file.name + ".tmp")
            val json = gson.toJson(DiskPool(pool.fetchedAtMs, pool.complete, snapshot))
            tmp.writeText(json)
            if (!tmp.renameTo(file)) {
                file.delete()
                tmp.renameTo(file)
            }
        }
    }
}
