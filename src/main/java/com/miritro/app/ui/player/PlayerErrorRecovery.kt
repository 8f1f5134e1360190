/*
 * Recovers from a playback error by clearing cached stream data, resolving a fresh stream URL and
 * writing it into the player state. It builds a cache key from the title and episode state, then
 * invalidates the cache for that key and for the current URL. It picks a page URL to resolve from
 * and calls MiritroEngine.resolveStreamUrlRace. On success, bumping streamReloadTrigger makes the
 * player reload the new URL; on failure, an error message is set instead.
 */
package com.miritro.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.scraper.MiritroEngine

internal suspend fun playerErrorRecovery(
    streamUrl: String,
    pos: Long,
    autoReconnectAttempts: MutableIntState,
    streamReloadTrigger: MutableIntState,
    streamResolutionError: MutableState<String?>,
    title: String,
    currentSeasonNumber: MutableIntState,
    currentEpisodeTitle: MutableState<String>,
    currentEpisodeNumber: MutableIntState,
    mediaItem: MediaItem?,
    currentSeasons: MutableState<List<SeasonItem>>,
    selectedQualityLabel: MutableState<String>,
    currentStreamUrl: MutableState<String>,
    error: PlaybackException,
    canonicalPostUrl: MutableState<String>,
    currentQualities: MutableState<List<QualityOption>>,
    pendingSeekPosition: MutableLongState,
) {
    // Season 0 or a "Bonus" episode title is keyed as a bonus episode
    val isBonus = currentSeasonNumber.intValue == 0 || currentEpisodeTitle.value.contains("Bonus", ignoreCase = true)
    val baseTitle = MiritroEngine.cleanBaseSeriesTitle(title)
    // Given a cleaned base title B, a bonus episode 3 gives "B Bonus Episode 3", and season 2 with
    // a known episode title gives "B Season 2". With no episode title, the raw title is used
    // unchanged.
    val seriesKey = if (isBonus) {
        "$baseTitle Bonus Episode ${currentEpisodeNumber.intValue}"
    } else if (currentEpisodeTitle.value.isNotEmpty()) {
        "$baseTitle Season ${currentSeasonNumber.intValue}"
    } else {
        title
    }
    MiritroEngine.invalidateStreamCache(seriesKey)
    MiritroEngine.invalidateStreamCache(currentStreamUrl.value)

    // Resolution starts from the canonical post page if one is known. Otherwise it uses the stream
    // URL when that is not directly playable media. Failing both, it passes an empty URL and
    // relies on the series key.
    val recoveryUrl = when {
        canonicalPostUrl.value.isNotBlank() -> canonicalPostUrl.value
        !isDirectPlayableMedia(streamUrl) -> streamUrl
        else -> ""
    }
    val hasTv = mediaItem?.isSeries == true || currentSeasons.value.isNotEmpty() || currentEpisodeTitle.value.isNotEmpty()

    val resolvedUrl = MiritroEngine.resolveStreamUrlRace(recoveryUrl, seriesKey, currentEpisodeNumber.intValue, currentSeasonNumber.intValue, hasTv, selectedQualityLabel.value, sourceSite = mediaItem?.sourceSite ?: "")
    if (resolvedUrl.isNotEmpty() && (resolvedUrl.startsWith("http") || resolvedUrl.startsWith("zip://")) && resolvedUrl != currentStreamUrl.value) {
        MiritroEngine.getCachedQualities(seriesKey).takeIf { it.isNotEmpty() }?.let { currentQualities.value = it }
        // Positions of 1000 ms or less are not restored, and -1 marks that there is no pending
        // seek.
        pendingSeekPosition.longValue = if (pos > 1000L) pos else -1L
        currentStreamUrl.value = resolvedUrl
        streamReloadTrigger.intValue++
        streamResolutionError.value = null
    } else if (resolvedUrl.isNotEmpty() && (resolvedUrl.startsWith("http") || resolvedUrl.startsWith("zip://")) && autoReconnectAttempts.intValue == 1) {
        // On the first reconnect attempt, the same URL is reapplied and reloaded anyway, without
        // setting a pending seek.
        currentStreamUrl.value = resolvedUrl
        streamReloadTrigger.intValue++
        streamResolutionError.value = null
    } else {
        streamResolutionError.value = "Playback error: ${error.message ?: "Stream unreachable"}. Tap Retry to reconnect."
    }
}
