/*
 * Decides whether an ad placement may be shown when moving to a shot, and tracks one pending
 * request through a counter token. Callers issue a token for an id, then later match or consume
 * it; a stale token cannot clear a newer request. resolvePlayableUrl combines the transition
 * history, the cached ad config and a clock that starts at construction and restarts on
 * resetClock.
 */
package com.miritro.app.ui.screens.shots

import ads.AdConfigRepository
import ads.AdManager
import ads.IdLruTracker
import ads.PlacementHelper
import android.content.Context
import android.os.SystemClock
import com.miritro.app.models.Shot

internal class ShotAutoplayGate(private val enabled: Boolean) {
    private val history = IdLruTracker()
    private var lastTickMs = SystemClock.elapsedRealtime()

    var pendingId: Long? = null
        private set

    private var counter = 0

    fun issueToken(id: Long?): Int {
        // A null id is stored as -1, so the request still counts as pending; hasPending and
        // matchesToken only test for non-null.
        pendingId = id ?: -1L
        counter += 1
        return counter
    }

    fun consumeToken(token: Int? = null): Boolean {
        pendingId ?: return false
        // An older token, say 2 after counter reached 3, leaves the pending id in place, while
        // calling with no token clears it unconditionally.
        if (token != null && token != counter) return false
        pendingId = null
        return true
    }

    fun hasPending(): Boolean = pendingId != null

    fun matchesToken(token: Int): Boolean {
        return pendingId != null && token == counter
    }

    fun resetClock() {
        lastTickMs = SystemClock.elapsedRealtime()
    }

    /** Resolve o placement de anúncio para o episódio; null quando não deve ser exibido agora. */
    fun resolvePlayableUrl(context: android.content.Context, shot: Shot, index: Int): String? {
        val transition = history.transitionFor(shot.id, index)
        val config = AdConfigRepository.cachedConfig
        // Without an episode number the position counts from one, so index 0 becomes episode 1.
        val episode = shot.episodeNumber ?: (index + 1)
        // Falls back to three free episodes when no config is cached or it lacks the setting.
        val episodesBeforeAds = config?.settings?.shotsFreeEpisodes ?: 3
        val placementId = PlacementHelper.placementIdFor(config)
        val resolved = PlacementHelper.resolvePlacement(
            transition = transition,
            isPrime = enabled,
            episode = episode,
            episodesBeforeAds = episodesBeforeAds,
            placementId = placementId
        ) ?: return null
        // The preload is requested before the clock and frequency checks, so the placement is
        // warmed even when it is not shown this time.
        AdManager.requestPreload(resolved)
        val now = SystemClock.elapsedRealtime()
        if (!PlacementHelper.hasElapsed(now, lastTickMs)) return null
        if (!AdManager.canShowInterstitial(context, resolved)) return null
        return resolved
    }

    fun recordProgress(id: Long, index: Int) = history.setInitial(id, index)
}
