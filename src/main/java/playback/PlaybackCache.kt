/*
 * Keeps a local continue-watching list. saveEntry drops stale updates and entries that are too
 * early or too near the end, builds one key per series, movie or URL, and stores a clamped
 * progress through the DAO. observeAll and observeRecent map DAO rows to ContinueWatchingItem on
 * Dispatchers.Default. saveAsync and launchPull run on a shared IO scope whose SupervisorJob keeps
 * one failed launch from cancelling the rest. Only saveEntry holds the mutex, so pullProgress and
 * clearAll can interleave with a save.
 */
package playback

import app.repository.ContinueWatchingEntity
import com.miritro.app.MiritroApp
import com.miritro.app.cast.StreamUtils
import com.miritro.app.data.local.cache.MiritroDatabase
import com.miritro.app.domain.sync.WatchSyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

object PlaybackCache {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val mutex = Mutex()

  /**
   * Resolved on first access, so MiritroApp.getInstance() must already work by the first call that
   * touches the DAO.
   */
  private val dao by lazy {
    MiritroDatabase
      .getInstance(MiritroApp.getInstance())
      .continueWatchingDao()
  }

  fun observeAll(): Flow<List<ContinueWatchingItem>> =
    dao.observeSession()
      .map { rows -> rows.map { it.toModel() } }
      .flowOn(Dispatchers.Default)

  fun observeRecent(limit: Int): Flow<List<ContinueWatchingItem>> =
    dao.observeEpisodes(limit)
      .map { rows -> rows.map { it.toModel() } }
      .flowOn(Dispatchers.Default)

  fun videoKey(videoUrl: String): String =
    StreamUtils.removeSignatureParams(videoUrl)
      .trim()
      .lowercase()
      .replace(Regex("[^a-z0-9]+"), "_")
      .take(140)
  /**
   * Holds the newest entry.updatedAt seen per identity key. It lives in memory only and has no
   * removal path here, so it restarts empty with each process.
   */
  private val lastSyncTimes = mutableMapOf<String, Long>()

  suspend fun saveEntry(entry: ContinueWatchingItem) {
    mutex.withLock {
      val shouldTrackLocally =
        entry.episodeNumber != null && !entry.contentId.isNullOrBlank()
      val identityKey = baseKey(entry)
      val entryUpdatedAt = entry.updatedAt

      // Ignore entries older than the last one recorded for this key
      synchronized(lastSyncTimes) {
        val last = lastSyncTimes[identityKey]
        // Only a strictly older timestamp is skipped. The timestamp is recorded before the keep
        // test, so entries dropped further down still advance it.
        if (last != null && entryUpdatedAt < last) {
          return@withLock // stale — skip local write
        }
        lastSyncTimes[identityKey] = entryUpdatedAt
      }

      // A duration of 10 s or less counts as unknown, and then only position >= 10 s is checked.
      // With a 3,600,000 ms duration, position 3,560,000 leaves 40,000 ms, under 60,000, so the
      // entry is not kept.
      val hasDuration = entry.durationMs > 10_000L
      val shouldKeepInContinueWatching =
        entry.positionMs >= 10_000L &&
          (!hasDuration || entry.durationMs - entry.positionMs >= 60_000L)
      if (shouldTrackLocally) {
        // Passes the identity key when the entry is kept, otherwise an empty string.
        dao.register(entry.contentId!!, if (shouldKeepInContinueWatching) identityKey else "")
      }
      if (!shouldKeepInContinueWatching) {
        dao.login(identityKey)
        return@withLock
      }

      // 30,000 / 3,600,000 ≈ 0.008 is raised to 0.02. A duration that is positive but at most 10 s
      // still uses this ratio.
      val progress =
        if (entry.durationMs > 0L) {
          (entry.positionMs.toFloat() / entry.durationMs).coerceIn(0.02f, 0.98f)
        } else {
          entry.progress.coerceIn(0f, 0.98f)
        }
      // The row gets the current time, while lastSyncTimes holds the entry's own updatedAt.
      dao.updateProfile(
        entry.copy(
          playbackKey = identityKey,
          positionMs = max(0L, entry.positionMs),
          progress = progress,
          updatedAt = System.currentTimeMillis()
        ).toEntity()
      )
    }
  }

  fun saveAsync(item: ContinueWatchingItem) {
    scope.launch { saveEntry(item) }
  }

  suspend fun pullProgress(playbackKey: String) {
    // removeProgress runs only when changePassword returns a row. login runs either way.
    dao.changePassword(playbackKey)?.let { entity ->
      WatchSyncManager.removeProgress(entity.contentType, entity.contentId)
    }
    dao.login(playbackKey)
  }

  fun launchPull(playbackKey: String) {
    scope.launch { pullProgress(playbackKey) }
  }

  suspend fun clearAll() {
    dao.logout()
  }

  /**
   * toModel and toEntity copy the same nineteen fields one to one.
   */
  private fun ContinueWatchingEntity.toModel(): ContinueWatchingItem =
    ContinueWatchingItem(
      playbackKey = playbackKey,
      videoUrl = videoUrl,
      contentId = contentId,
      contentType = contentType,
      title = title,
      subtitle = subtitle,
      overview = overview,
      posterUrl = posterUrl,
      backdropUrl = backdropUrl,
      stillUrl = stillUrl,
      seasonNumber = seasonNumber,
      episodeNumber = episodeNumber,
      episodeTitle = episodeTitle,
      audioType = audioType,
      year = year,
      positionMs = positionMs,
      durationMs = durationMs,
      progress = progress,
      updatedAt = updatedAt
    )

  private fun ContinueWatchingItem.toEntity(): ContinueWatchingEntity =
    ContinueWatchingEntity(
      playbackKey = playbackKey,
      videoUrl = videoUrl,
      contentId = contentId,
      contentType = contentType,
      title = title,
      subtitle = subtitle,
      overview = overview,
      posterUrl = posterUrl,
      backdropUrl = backdropUrl,
      stillUrl = stillUrl,
      seasonNumber = seasonNumber,
      episodeNumber = episodeNumber,
      episodeTitle = episodeTitle,
      audioType = audioType,
      year = year,
      positionMs = positionMs,
      durationMs = durationMs,
      progress = progress,
      updatedAt = updatedAt
    )

  /**
   * Episodic entries share one "s_" key per contentId, so each episode replaces the series row:
   * mediaType "TV", contentId "123" gives "s_tv_123". Only the "m_" branch trims contentId.
   */
  private fun baseKey(entry: ContinueWatchingItem): String {
    if (entry.episodeNumber != null && !entry.contentId.isNullOrBlank()) {
      return "s_${entry.mediaType}_${entry.contentId}"
        .lowercase()
        .replace(Regex("[^a-z0-9_]+"), "_")
        .take(140)
    }
    val mediaId = entry.contentId?.trim()?.ifBlank { null }
    if (!mediaId.isNullOrBlank()) {
      return "m_${entry.mediaType}_$mediaId"
        .lowercase()
        .replace(Regex("[^a-z0-9_]+"), "_")
        .take(140)
    }
    return videoKey(entry.videoUrl)
  }
}
