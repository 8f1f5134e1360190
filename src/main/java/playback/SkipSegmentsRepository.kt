/*
 * Fetches skip segments for an IMDb-style id, season and episode from the API on the IO
 * dispatcher, and keeps successful results in memory per episode key.
 */
package playback

import app.auth2.ApiClient
import com.miritro.app.models.SkipSegments
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cache em memória de segmentos de pulo por episódio (ex.: tt12210188:s1e1).
 */
object SkipSegmentsRepository {
    private val segmentCache = ConcurrentHashMap<String, SkipSegments>()

    suspend fun getSkipSegments(imdbId: String?, season: Int, episode: Int): SkipSegments? {
        // Ids that do not start with tt after trimming are rejected without any request.
        if (imdbId.isNullOrBlank() || !imdbId.trim().startsWith("tt", ignoreCase = true)) return null

        val trimmedId = imdbId.trim()
        val cacheKey = "${trimmedId}:s${season}e${episode}"
        segmentCache[cacheKey]?.let { return it }

        return withContext(Dispatchers.IO) {
            // Exceptions, failed responses and null bodies give null and are not cached, so the
            // next call retries.
            runCatching {
                val response = ApiClient.apiService.getSkipSegments(trimmedId, season, episode)
                if (response.isSuccessful) response.body()?.data else null
            }.getOrNull()?.also { segmentCache[cacheKey] = it }
        }
    }
}
