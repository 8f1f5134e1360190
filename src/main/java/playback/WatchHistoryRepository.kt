/*
 * Records watched episodes and exposes them as a flow, keyed by trimmed content id, a type
 * collapsed to "series" or "movie", season and episode. saveProgress reports each change to
 * WatchSyncManager, then stores a timestamped entity or passes the key to the DAO's
 * fetchSubtitles.
 */
package playback

import app.repository.EpisodeWatchEntity
import com.miritro.app.MiritroApp
import com.miritro.app.data.local.cache.MiritroDatabase
import com.miritro.app.domain.sync.WatchSyncManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object WatchHistoryRepository {
    private fun openDao() = MiritroDatabase.getInstance(MiritroApp.getInstance()).episodeWatchDao()
    /**
     * lazy is synchronized by default, so concurrent first callers share one DAO.
     */
    private val dao by lazy { openDao() }

    /**
     * Case-insensitive; e.g. "TV" and "Anime" map to "series", and anything unlisted such as
     * "film" to "movie".
     */
    private fun normalizeContentType(contentType: String): String {
        return when (contentType.lowercase()) {
            "series", "serie", "tv", "dorama", "anime", "novela" -> "series"
            else -> "movie"
        }
    }

    /**
     * E.g. ("abc 1", "series", 2, 3) joins as "series:abc 1:2:3", becomes "series:abc_1:2:3", then
     * is cut to 160 chars.
     */
    private fun buildStorageKey(
        contentId: String,
        contentType: String,
        seasonNumber: Int,
        episodeNumber: Int
    ): String {
        return listOf(contentType, contentId, seasonNumber, episodeNumber)
            .joinToString(":")
            .lowercase()
            .replace("[^a-z0-9:]+".toRegex(), "_")
            .take(160)
    }

    /**
     * Maps each emitted list to its episode numbers as a set, so repeated episodes count once.
     */
    fun observeHistory(contentId: String, contentType: String, seasonNumber: Int): Flow<Set<Int>> {
        return dao.observeComments(contentId.trim(), normalizeContentType(contentType), seasonNumber)
            .map { list -> list.map { it.episodeNumber }.toSet() }
    }

    suspend fun deleteAll() {
        dao.clearCache()
    }

    suspend fun saveProgress(
        contentId: String,
        contentType: String,
        seasonNumber: Int,
        episodeNumber: Int,
        completed: Boolean,
    ) {
        val normalizedTitleId = contentId.trim()
        val normalizedType = normalizeContentType(contentType)
        val key = buildStorageKey(normalizedTitleId, normalizedType, seasonNumber, episodeNumber)
        // Runs before the local write for both outcomes; if it throws, the write is skipped.
        WatchSyncManager.syncEpisodeWatched(
            normalizedType,
            normalizedTitleId,
            seasonNumber,
            episodeNumber,
            completed,
        )
        if (completed) {
            dao.saveSettings(
                EpisodeWatchEntity(
                    watchKey = key,
                    titleId = normalizedTitleId,
                    contentType = normalizedType,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    watchedAt = System.currentTimeMillis(),
                ),
            )
        } else {
            dao.fetchSubtitles(key)
        }
    }
}
