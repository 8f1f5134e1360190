/*
 * Changes what the player shows and saves the progress of what it played, through state holders
 * the player screen owns. A quality switch stops the player, records where to resume, and bumps a
 * reload counter beside the new URL. An episode switch updates the season, episode, title and
 * quality state first. It then plays the episode's link at once if that link plays as it is, or
 * resolves one in a coroutine and drops the answer if another episode was picked meanwhile.
 * Progress is stored on the device first and then posted to the cloud.
 */
package com.miritro.app.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The engine's rule: a URL the player opens as it is. */
internal fun isDirectPlayableMedia(url: String): Boolean = MiritroEngine.isDirectPlayableMedia(url)

/**
 * Plays [newStreamUrl] as [targetQualityLabel], resuming a VOD stream at [currentPos]; a live stream
 * starts at its live edge.
 */
internal fun switchStreamDirectly(
    exoPlayer: ExoPlayer,
    isLiveStream: Boolean,
    sportMatch: SportMatchItem?,
    selectedQualityLabel: MutableState<String>,
    resumeTargetPositionMs: MutableLongState,
    pendingSeekPosition: MutableLongState,
    isBuffering: MutableState<Boolean>,
    currentStreamUrl: MutableState<String>,
    streamReloadTrigger: MutableIntState,
    newStreamUrl: String,
    targetQualityLabel: String,
    currentPos: Long
) {
    // -1 means no resume position. Live streams, sports matches and a position of zero or less all
    // get it, so only a VOD stream already past its start keeps its place: 125000 gives 125000,
    // while a sports match at 125000 gives -1.
    val resumeAt = if (isLiveStream || sportMatch != null || currentPos <= 0L) -1L else currentPos
    selectedQualityLabel.value = targetQualityLabel
    resumeTargetPositionMs.longValue = resumeAt
    pendingSeekPosition.longValue = resumeAt
    isBuffering.value = true
    // The player is stopped before the URL changes, so nothing of the old stream plays while the
    // new one loads.
    exoPlayer.stop()
    currentStreamUrl.value = newStreamUrl
    // The counter changes on every call, even when the new URL equals the old one and setting it
    // alone would change no state.
    streamReloadTrigger.intValue++
}

/**
 * Switches to episode [ep] of season [seasonNumber]: its own link when it has one in the chosen
 * quality, else a link resolved for the episode; the episode starts from the beginning.
 */
internal fun switchEpisode(
    coroutineScope: CoroutineScope,
    currentSeasonNumber: MutableIntState,
    currentEpisodeNumber: MutableIntState,
    currentEpisodeTitle: MutableState<String>,
    pendingSeekPosition: MutableLongState,
    currentQualities: MutableState<List<QualityOption>>,
    title: String,
    mediaItem: MediaItem?,
    streamUrl: String,
    initialSeasonNumber: Int,
    context: Context,
    isResolvingStream: MutableState<Boolean>,
    currentSeasons: MutableState<List<SeasonItem>>,
    canonicalPostUrl: MutableState<String>,
    selectedQualityLabel: MutableState<String>,
    currentStreamUrl: MutableState<String>,
    streamResolutionError: MutableState<String?>,
    seasonNumber: Int,
    ep: EpisodeItem
) {
    // Season, episode and title are set before any link is known, so the check after resolving can
    // compare against them.
    currentSeasonNumber.intValue = seasonNumber
    currentEpisodeNumber.intValue = ep.episodeNumber
    currentEpisodeTitle.value = ep.title
    // -1 leaves no seek pending, so the new episode starts from its beginning.
    pendingSeekPosition.longValue = -1L
    // An episode with no qualities of its own keeps the list that is already shown.
    if (ep.qualities.isNotEmpty()) currentQualities.value = ep.qualities
    // The season's post URL replaces the canonical one only when the season is listed and its URL
    // is not blank.
    currentSeasons.value.firstOrNull { it.seasonNumber == seasonNumber }?.postUrl
        ?.takeIf { it.isNotBlank() }?.let { canonicalPostUrl.value = it }
    streamResolutionError.value = null
    Toast.makeText(context, "Playing S${seasonNumber}E${ep.episodeNumber}", Toast.LENGTH_SHORT).show()

    // The link in the chosen quality is preferred, else the episode's first: with "1080p" chosen
    // and only "720p" and "480p" offered, 720p is used.
    val pick = ep.qualities.firstOrNull { it.quality == selectedQualityLabel.value } ?: ep.qualities.firstOrNull()
    // No qualities at all leaves an empty URL, which goes on to the resolving path below.
    val epUrl = pick?.streamUrl ?: ""
    // A link the player opens as it is needs no resolving, so it plays at once and any spinner
    // from an earlier switch is cleared.
    if (isDirectPlayableMedia(epUrl)) {
        isResolvingStream.value = false
        currentStreamUrl.value = epUrl
        return
    }
    isResolvingStream.value = true
    coroutineScope.launch {
        // Season 0 holds bonus episodes and is searched by episode number, while other seasons are
        // searched by the season's title.
        val searchTitle = if (seasonNumber == 0) "${MiritroEngine.cleanBaseSeriesTitle(title)} Bonus Episode ${ep.episodeNumber}"
            else "${MiritroEngine.cleanBaseSeriesTitle(title)} Season $seasonNumber"
        // The lookup starts from the episode's own link, else the canonical post URL, else the URL
        // the player was opened with.
        val from = epUrl.ifBlank { canonicalPostUrl.value.ifBlank { streamUrl } }
        // Any exception becomes an empty string, which ends in the error branch below.
        val resolved = try {
            MiritroEngine.resolveStreamUrlRace(from, searchTitle, ep.episodeNumber, seasonNumber, true,
                selectedQualityLabel.value, mediaItem?.sourceSite ?: "")
        } catch (e: Exception) { "" }
        // If the user switched again while this ran, the answer is dropped and no state is
        // touched, not even the resolving flag, which the newer switch has already set.
        if (currentSeasonNumber.intValue != seasonNumber || currentEpisodeNumber.intValue != ep.episodeNumber) return@launch
        if (resolved.startsWith("http") || resolved.startsWith("zip://")) {
            // Qualities cached under the same search title replace the list only when there are
            // some.
            MiritroEngine.getCachedQualities(searchTitle).takeIf { it.isNotEmpty() }?.let { currentQualities.value = it }
            currentStreamUrl.value = resolved
        } else {
            streamResolutionError.value = "Episode ${ep.episodeNumber} is not available right now. Please try again."
        }
        isResolvingStream.value = false
    }
}

/** An episode row's tap: the same switch as [EpisodeSwitchAction], with the row's state holders. */
@Suppress("UNCHECKED_CAST")
internal fun onEpisodeClick(
    season: SeasonItem,
    episode: EpisodeItem,
    coroutineScope: CoroutineScope,
    currentSeasonNumberState: MutableIntState,
    currentEpisodeNumberState: MutableIntState,
    currentEpisodeTitleState: MutableState<*>,
    pendingSeekPositionState: MutableLongState,
    currentQualitiesState: MutableState<*>,
    title: String,
    mediaItem: MediaItem,
    streamUrl: String,
    initialSeasonNumber: Int,
    context: Context,
    isResolvingStreamState: MutableState<*>,
    currentSeasonsState: MutableState<*>,
    canonicalPostUrlState: MutableState<*>,
    selectedQualityLabelState: MutableState<*>,
    currentStreamUrlState: MutableState<*>,
    streamResolutionErrorState: MutableState<*>,
    showEpisodeDrawerState: MutableState<*>
) = EpisodeSwitchAction(
    season, episode, coroutineScope, currentSeasonNumberState, currentEpisodeNumberState,
    currentEpisodeTitleState as MutableState<String>, pendingSeekPositionState,
    currentQualitiesState as MutableState<List<QualityOption>>, title, mediaItem, streamUrl, initialSeasonNumber, context,
    isResolvingStreamState as MutableState<Boolean>, currentSeasonsState as MutableState<List<SeasonItem>>,
    canonicalPostUrlState as MutableState<String>, selectedQualityLabelState as MutableState<String>,
    currentStreamUrlState as MutableState<String>, streamResolutionErrorState as MutableState<String?>,
    showEpisodeDrawerState as MutableState<Boolean>
)()

/**
 * Saves where playback stopped for a catalogue title (live and sports streams have none): one
 * history entry per title, or per episode of a series, kept on the device and sent to the cloud.
 */
internal fun recordWatchProgress(
    mediaItem: MediaItem?,
    fallbackTitle: String,
    context: Context,
    currentSeasons: List<SeasonItem>,
    currentEpisodeTitle: String,
    currentSeasonNumber: Int,
    currentEpisodeNumber: Int,
    currentStreamUrl: String,
    canonicalPostUrl: String,
    position: Long,
    duration: Long
) {
    // Without a catalogue item (live and sports streams) nothing is saved.
    val media = mediaItem ?: return
    // Any one sign of a series is enough: the item's flag, loaded seasons, or an episode title.
    val isSeries = media.isSeries || currentSeasons.isNotEmpty() || currentEpisodeTitle.isNotEmpty()
    // A series entry is keyed per episode, so media id "abc" at season 2 episode 5 gives
    // "abc_s2e5", and each episode keeps its own place, while a film has one entry under its id.
    // Negative positions and durations are stored as 0.
    val item = WatchHistoryItem(
        id = if (isSeries) "${media.id}_s${currentSeasonNumber}e$currentEpisodeNumber" else media.id,
        mediaId = media.id,
        title = media.title.ifBlank { fallbackTitle },
        posterUrl = media.posterUrl,
        backdropUrl = media.backdropUrl,
        isSeries = isSeries,
        seasonNumber = currentSeasonNumber,
        episodeNumber = currentEpisodeNumber,
        episodeTitle = currentEpisodeTitle,
        lastPositionMs = position.coerceAtLeast(0L),
        totalDurationMs = duration.coerceAtLeast(0L),
        streamUrl = currentStreamUrl,
        targetUrl = canonicalPostUrl.ifBlank { media.targetUrl },
        genres = media.genres,
        year = media.year,
        rating = media.rating
    )
    // The local save comes first, so the cloud post below sees the same item.
    UserRepository.saveWatchProgress(context, item)
    UserRepository.postWatchProgressToCloud(context, item)
}
