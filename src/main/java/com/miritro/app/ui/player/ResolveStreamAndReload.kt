/*
 * Gets a fresh link for the current title, season, episode and quality from MiritroEngine and
 * publishes it into the player state. It builds a search title, clears cached entries under the
 * title and every known URL, and picks which URL to resolve. After resolving, it either points
 * currentStreamUrl at a usable link and bumps streamReloadTrigger, or sets an error message.
 */
package com.miritro.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.scraper.MiritroEngine

internal suspend fun resolveAndReloadStream(
    title: String,
    streamUrl: String,
    mediaItem: MediaItem?,
    currentSeasonNumber: MutableIntState,
    currentEpisodeTitle: MutableState<String>,
    currentEpisodeNumber: MutableIntState,
    canonicalPostUrl: MutableState<String>,
    currentStreamUrl: MutableState<String>,
    currentSeasons: MutableState<List<SeasonItem>>,
    selectedQualityLabel: MutableState<String>,
    currentQualities: MutableState<List<QualityOption>>,
    streamReloadTrigger: MutableIntState,
    streamResolutionError: MutableState<String?>,
    isResolvingStream: MutableState<Boolean>
) {
    val safeTitle = title
    val safeStreamUrl = streamUrl
    val safeMediaItem = mediaItem
    
    // Bonus episodes are looked up under the base series title, regular episodes under their season
    val isBonus = currentSeasonNumber.intValue == 0 || currentEpisodeTitle.value.contains("Bonus", ignoreCase = true)
    val baseTitle = MiritroEngine.cleanBaseSeriesTitle(safeTitle)
    // For example, with title Foo, season 2 and a non-empty episode title, the search title is
    // "Foo Season 2". With an empty episode title it is just "Foo".
    val searchTitle = if (isBonus) {
        "$baseTitle Bonus Episode ${currentEpisodeNumber.intValue}"
    } else if (currentEpisodeTitle.value.isNotEmpty()) {
        "$safeTitle Season ${currentSeasonNumber.intValue}"
    } else {
        safeTitle
    }
    
    // Drop cached stream entries under every key this stream may be stored with
    MiritroEngine.invalidateStreamCache(searchTitle)
    MiritroEngine.invalidateStreamCache(canonicalPostUrl.value)
    MiritroEngine.invalidateStreamCache(streamUrl)
    MiritroEngine.invalidateStreamCache(currentStreamUrl.value)

    // Branch order matters. A stream URL that isDirectPlayableMedia rejects and that names one of
    // these hosts wins first. Next comes the canonical post URL, then any other stream URL that is
    // not direct media. Otherwise resolveUrl is empty.
    val resolveUrl = when {
        safeStreamUrl.isNotBlank() && !isDirectPlayableMedia(safeStreamUrl) && 
            (safeStreamUrl.contains("vcloud") || safeStreamUrl.contains("fastdl") || safeStreamUrl.contains("nexdrive") || safeStreamUrl.contains("download-") || safeStreamUrl.contains("hubcloud")) -> safeStreamUrl
        canonicalPostUrl.value.isNotBlank() -> canonicalPostUrl.value
        !isDirectPlayableMedia(safeStreamUrl) -> safeStreamUrl
        else -> ""
    }
    
    // A null mediaItem can still count as a series when seasons or an episode title are present.
    val isSeriesLocal = safeMediaItem?.isSeries == true || currentSeasons.value.isNotEmpty() || currentEpisodeTitle.value.isNotEmpty()
    val sourceSiteLocal = safeMediaItem?.sourceSite ?: ""
    
    // Resolve a fresh link for the current episode, season and quality
    val resolved = MiritroEngine.resolveStreamUrlRace(
        resolveUrl, 
        searchTitle, 
        currentEpisodeNumber.intValue, 
        currentSeasonNumber.intValue, 
        isSeriesLocal, 
        selectedQualityLabel.value,
        sourceSiteLocal
    )
    
    if (resolved.isNotEmpty() && (resolved.startsWith("http") || resolved.startsWith("zip://"))) {
        val synchronousCachedQualities = MiritroEngine.getCachedQualities(searchTitle)
        if (synchronousCachedQualities.isNotEmpty()) {
            currentQualities.value = synchronousCachedQualities
        }
        currentStreamUrl.value = resolved
        // Bumping the trigger makes observers reload even when the resolved URL equals the
        // previous one.
        streamReloadTrigger.intValue++
    } else if (resolveUrl.isNotBlank() && resolveUrl.startsWith("http")) {
        // Fall back to the unresolved page URL
        currentStreamUrl.value = resolveUrl
        streamReloadTrigger.intValue++
    } else if (safeStreamUrl.isNotBlank() && safeStreamUrl.startsWith("http")) {
        currentStreamUrl.value = safeStreamUrl
        streamReloadTrigger.intValue++
    } else {
        streamResolutionError.value = "Stream link is currently refreshing. Please try again in a few moments."
    }
    
    // This is reached on every path that does not throw, including the error path.
    isResolvingStream.value = false
}
