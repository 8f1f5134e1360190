/*
 * Keeps a process-wide, short-lived cache of one selected shot feed and a few prepared, paused
 * ExoPlayers so the shots screen can start without waiting. refillWarmCache works under a mutex.
 * It loads the pool and the categories in parallel, picks shots with ShotSelector, stores the feed
 * and warms players for up to the first two selected shots that are not already held.
 * takeCachedFeed and takePlayer each hand an entry out once and reject it once its TTL has passed.
 * clearWarmCache releases everything.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import ads.AdConfigRepository
import ads.AdManager
import ads.PlacementHelper
import ads.state.PremiumAccessManager
import app.auth2.ApiClient
import app.cast.PlaylistSourceFactory
import app.cast.StreamFormat
import com.miritro.app.cast.StreamUtils
import com.miritro.app.models.Shot
import playback.PlayerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.random.Random

object ShotWarmCache {
    /**
     * shots is the selected subset and pool is the whole pool it came from; createdAtMs uses
     * elapsedRealtime, so TTL checks ignore wall-clock changes.
     */
    data class WarmFeed(
        val shots: List<Shot>,
        val categories: List<String>,
        val pool: List<Shot>,
        val poolComplete: Boolean,
        val poolFresh: Boolean,
        val createdAtMs: Long = SystemClock.elapsedRealtime()
    )

    data class WarmPlayer(
        val shotId: Long,
        val player: ExoPlayer,
        val createdAtMs: Long = SystemClock.elapsedRealtime()
    )

    /**
     * A feed counts as usable for 120 s and a player for 90 s; warming waits at most 4.5 s for
     * readiness.
     */
    private const val feedTtlMs = 120_000L
    private const val playerTtlMs = 90_000L
    private const val warmTimeoutMs = 4500L

    private val mutex = Mutex()
    /**
     * Keyed by shot id, so each shot holds at most one warm player.
     */
    private val players = LinkedHashMap<Long, WarmPlayer>()

    /**
     * Volatile because takeCachedFeed reads and clears this without taking the mutex.
     */
    @Volatile
    private var cachedFeed: WarmFeed? = null

    /**
     * Clears the cache even when the feed is rejected. For example, a feed created at 10_000 and
     * taken at 131_000 is 121_000 ms old, which is over 120_000, so the result is null and the
     * cache is left empty.
     */
    fun takeCachedFeed(): WarmFeed? {
        val now = SystemClock.elapsedRealtime()
        val feed = cachedFeed ?: return null
        cachedFeed = null
        return feed.takeIf { now - it.createdAtMs <= feedTtlMs && it.shots.isNotEmpty() }
    }

    /**
     * The entry is removed either way: an expired player is released here, and a returned one is
     * owned by the caller, who must release it.
     */
    fun takePlayer(shotId: Long): WarmPlayer? {
        val warm = players.remove(shotId) ?: return null
        val now = SystemClock.elapsedRealtime()
        if (now - warm.createdAtMs > playerTtlMs) {
            releasePlayer(warm)
            return null
        }
        warm.player.volume = 1f
        return warm
    }

    // Preloads the ad units the current ad config asks for.
    suspend fun preloadAds(context: Context, includeAll: Boolean) {
        if (!PremiumAccessManager.shouldShowAds()) return
        val config = AdConfigRepository.getConfig()
        if (config.disabled) return
        for (unitId in PlacementHelper.preloadUnitIds(config, includeAll)) {
            AdManager.preload(context.applicationContext, unitId)
        }
    }

    suspend fun refillWarmCache(context: Context) {
        val appContext = context.applicationContext
        mutex.withLock {
            val now = SystemClock.elapsedRealtime()
            val feed = cachedFeed
            // Skips work only when the feed is within its TTL and at least one player is also
            // within its TTL.
            if (feed != null && now - feed.createdAtMs <= feedTtlMs && hasRecentPlayer(now)) {
                return
            }

            evictStalePlayers(now)
            val fresh = fetchCategories(appContext)
            // An empty selection returns early and leaves any older cachedFeed in place.
            if (fresh.shots.isEmpty()) return
            cachedFeed = fresh

            // Warm players for the first two shots that are not cached yet.
            for (shot in fresh.shots.take(2).filter { !players.containsKey(it.id) }) {
                val warm = warmShot(appContext, shot) ?: continue
                // Releases any player already stored under this id before replacing it.
                releasePlayer(players.remove(warm.shotId))
                players[warm.shotId] = warm
            }
        }
    }

    suspend fun clearWarmCache() {
        // Players are built on the main thread, so they are also released there.
        withContext(Dispatchers.Main.immediate) {
            mutex.withLock {
                cachedFeed = null
                players.values.forEach { releasePlayer(it) }
                players.clear()
            }
        }
    }

    private fun hasRecentPlayer(now: Long): Boolean {
        return players.values.any { now - it.createdAtMs <= playerTtlMs }
    }

    private fun evictStalePlayers(now: Long) {
        // Ids are gathered first and removed afterwards, each removed player being released.
        val eligibleIds = players.filterValues { now - it.createdAtMs > playerTtlMs }.keys.toList()
        eligibleIds.forEach { id -> releasePlayer(players.remove(id)) }
    }

    /**
     * Accepts null so the result of players.remove can be passed straight in; exceptions from
     * release are ignored.
     */
    private fun releasePlayer(warm: WarmPlayer?) {
        if (warm == null) return
        runCatching { warm.player.release() }
    }


    private suspend fun fetchCategories(context: Context): WarmFeed = coroutineScope {
        // Uses the prefetched pool when it is fresh. Otherwise it fetches, and falls back to the
        // stale prefetched pool if the fetch fails or returns null.
        val poolDeferred = async {
            val canUsePrefetched = runCatching { ShotFeedPool.getPool(context, null) }.getOrNull()
            if (canUsePrefetched != null && canUsePrefetched.isFresh()) {
                canUsePrefetched
            } else {
                runCatching { ShotFeedPool.getOrFetchPool(context, null) }.getOrNull() ?: canUsePrefetched
            }
        }
        // Any failure or non-successful response gives an empty category list instead of an
        // exception.
        val categoriesDeferred = async {
            runCatching {
                val response = ApiClient.apiService.getShotCategories()
                if (response.isSuccessful) response.body()?.data.orEmpty() else emptyList()
            }.getOrDefault(emptyList())
        }
        val allPool = poolDeferred.await()
        
        val allShots = allPool?.shots.orEmpty()
        // A failed history load falls back to empty history, so selection still runs.
        val history = runCatching { ShotWatchStore.loadResumeState(context) }
            .getOrDefault(ShotSelector.ShotHistory.empty())
        
        // The seed changes on every call, so each refill can pick a different order.
        val seed = System.nanoTime()
        val selected = ShotSelector.select(allShots, history, Random(seed))

        WarmFeed(
            shots = selected,
            categories = categoriesDeferred.await(),
            pool = allShots,
            poolComplete = allPool?.isComplete() == true,
            poolFresh = allPool?.isFresh() == true
        )
    }

    /**
     * Returns null for a blank URL, an unclassifiable stream or any failure while warming. On
     * failure the player is released under NonCancellable, so a cancelled caller does not leave it
     * allocated.
     */
    private suspend fun warmShot(context: Context, shot: Shot): WarmPlayer? {
        val url = shot.playerUrl?.takeIf { it.isNotBlank() } ?: return null
        val format = runCatching { StreamUtils.classifyStreamType(url) }.getOrNull() ?: return null
        val player = withContext(Dispatchers.Main.immediate) {
            PlayerFactory.createShortBufferPlayer(context).apply {
                playWhenReady = false
                volume = 0f
            }
        }
        return runCatching {
            // OUR_ENCODE media sources are built on the IO dispatcher; other formats load through
            // a plain media item.
            if (format == StreamFormat.OUR_ENCODE) {
                val mediaSource = withContext(Dispatchers.IO) {
                    PlaylistSourceFactory.createMediaSource2(url, null)
                }
                withContext(Dispatchers.Main.immediate) {
                    player.setMediaSource(mediaSource)
                    player.prepare()
                }
            } else {
                withContext(Dispatchers.Main.immediate) {
                    player.setMediaItem(PlayerFactory.toMediaItem(url))
                    player.prepare()
                }
            }
            // A timeout returns normally here, so a player still loading after 4.5 s is cached
            // anyway; only a playback error reaches getOrElse.
            awaitPlayerReady(player)
            withContext(Dispatchers.Main.immediate) {
                player.pause()
                player.volume = 1f
            }
            WarmPlayer(shot.id, player)
        }.getOrElse {
            withContext(NonCancellable + Dispatchers.Main.immediate) { player.release() }
            null
        }
    }

    /**
     * Returns at once if the player is already READY or ENDED. Otherwise it suspends until one of
     * those states or an error arrives, or until the timeout, which ends the wait silently.
     */
    private suspend fun awaitPlayerReady(player: ExoPlayer) {
        withContext(Dispatchers.Main.immediate) {
            if (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED) return@withContext
            // Set by the error callback on the main thread and checked after the wait, turning a
            // playback error into an exception.
            var failed = false
            withTimeoutOrNull(warmTimeoutMs) {
                suspendCancellableCoroutine<Unit> { cont ->
                    val listener = object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                                player.removeListener(this)
                                if (cont.isActive) cont.resume(Unit)
                            }
                        }

                        override fun onPlayerError(error: PlaybackException) {
                            failed = true
                            player.removeListener(this)
                            if (cont.isActive) cont.resume(Unit)
                        }
                    }
                    player.addListener(listener)
                    // Detaches the listener when the wait is cancelled, including by the timeout.
                    cont.invokeOnCancellation { player.removeListener(listener) }
                    // The player may have become ready before the listener was attached.
                    if (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED) {
                        player.removeListener(listener)
                        if (cont.isActive) cont.resume(Unit)
                    }
                }
            }
            if (failed) throw IllegalStateException("warmup player failed")
        }
    }
}
