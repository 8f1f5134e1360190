/*
 * Holds the app's screen destinations and the helpers that switch it into video playback by
 * writing shared Compose state holders. Each launch helper pauses music, then overwrites the
 * current stream URL, title, seek position and episode fields, and leaves at most one of the
 * selected media, sport match or live channel set. The helpers then mark the activity's player
 * active, un-minimize it and set the current screen to PLAYER, always as the last step.
 * playMediaCallback fills in missing season and episode values and passes them to launchPlayer.
 */
package com.miritro.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SportMatchItem

/**
 * A player choice for a URL with its display text and media type; the TMDB id, season and episode
 * are nullable so non-series entries can leave them out, and isSeries defaults to false.
 */
internal data class SettingsPlayerChoice(
    val url: String,
    val title: String,
    val subtitle: String,
    val mediaType: String,
    val tmdbId: Int? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val isSeries: Boolean = false
)

/**
 * A process-wide singleton with mutable fields, so a reels list and a starting id set in one place
 * can be read in another; both start empty.
 */
object PendingShortsData { var shorts: List<com.miritro.app.data.scraper.MyReelsScraper.Reel> = emptyList(); var startId: String = "" }

/**
 * Navigation destinations. Argument-free screens are singleton objects, and screens that need
 * input are data classes, so equality compares their payload: two CATEGORY values with the same id
 * and name are equal.
 */
internal sealed class Screen {
    object HOME : Screen()
    object SEARCH : Screen()
    object MOVIES : Screen()
    object SERIES : Screen()
    object RANDOM : Screen()
    object YOUTUBE : Screen()
    object HIANIME : Screen()
    object ANIME : Screen()
    data class ANIME_DETAIL(val anime: com.miritro.app.data.anime.AnimeItem) : Screen()
    object MYANIME : Screen()
    object MUSIC : Screen()
    object REELS : Screen()
    object YOUTUBE_BROWSE : Screen()
    object SPORTS : Screen()
    object LIVE_TV : Screen()
    object PLAYER : Screen()
    object DADDYLIVE : Screen()
    object PRIVATE : Screen()
    object DOWNLOADS : Screen()
    object SETTINGS : Screen()
    data class CATEGORY(val categoryId: String, val categoryName: String) : Screen()
    data class COLLECTION(val collectionId: String, val collectionName: String) : Screen()
    data class COLLECTION_DETAIL(val query: String, val title: String) : Screen()
    data class TV_PICKER(val media: com.miritro.app.data.model.MediaItem) : Screen()
}

/**
 * Sets every player state holder for a plain media or direct-URL launch instead of returning a
 * value. Seek defaults to 0 ms and season and episode default to 1.
 */
private fun launchPlayer(
    activity: MainActivity,
    selectedSportMatchDelegate: androidx.compose.runtime.MutableState<SportMatchItem?>,
    selectedLiveTvChannelDelegate: androidx.compose.runtime.MutableState<LiveTvChannel?>,
    activeLiveTvChannelsDelegate: androidx.compose.runtime.MutableState<List<LiveTvChannel>>,
    activeStreamUrlDelegate: androidx.compose.runtime.MutableState<String>,
    directPlayerTitleDelegate: androidx.compose.runtime.MutableState<String>,
    selectedMediaDelegate: androidx.compose.runtime.MutableState<MediaItem?>,
    activeSeekPositionDelegate: MutableLongState,
    activeEpisodeTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeasonNumberDelegate: MutableIntState,
    activeEpisodeNumberDelegate: MutableIntState,
    isPlayerMinimizedDelegate: androidx.compose.runtime.MutableState<Boolean>,
    currentScreenDelegate: androidx.compose.runtime.MutableState<Screen>,
    streamUrl: String,
    title: String,
    media: MediaItem? = null,
    seekPositionMs: Long = 0L,
    episodeTitle: String = "",
    seasonNumber: Int = 1,
    episodeNumber: Int = 1
) {
    // Music playback is paused first, and any exception from that is swallowed so a music-player
    // failure cannot stop the video launch.
    try {
        com.miritro.app.player.MusicPlayerManager.pause()
    } catch (_: Exception) {
    }

    // Clears sport and live-TV state so a previous match or channel list is not carried into this
    // playback.
    selectedSportMatchDelegate.value = null
    selectedLiveTvChannelDelegate.value = null
    activeLiveTvChannelsDelegate.value = emptyList()
    activeStreamUrlDelegate.value = streamUrl
    directPlayerTitleDelegate.value = title
    activeSeekPositionDelegate.longValue = seekPositionMs
    activeEpisodeTitleDelegate.value = episodeTitle
    activeSeasonNumberDelegate.intValue = seasonNumber
    activeEpisodeNumberDelegate.intValue = episodeNumber

    // This may be null, which leaves the player with only a URL and title and no media item.
    selectedMediaDelegate.value = media

    // The screen is switched only after all state is written, so the PLAYER screen never sees old
    // values from an earlier launch.
    activity.setPlayerActive(true)
    isPlayerMinimizedDelegate.value = false
    currentScreenDelegate.value = Screen.PLAYER
}

/**
 * Launches a sport match. The stream defaults to the match's default URL, but a caller can pass a
 * different startPlay; the title always comes from the match.
 */
private fun launchSportPlayer(
    activity: MainActivity,
    selectedSportMatchDelegate: androidx.compose.runtime.MutableState<SportMatchItem?>,
    selectedLiveTvChannelDelegate: androidx.compose.runtime.MutableState<LiveTvChannel?>,
    activeLiveTvChannelsDelegate: androidx.compose.runtime.MutableState<List<LiveTvChannel>>,
    selectedMediaDelegate: androidx.compose.runtime.MutableState<MediaItem?>,
    activeStreamUrlDelegate: androidx.compose.runtime.MutableState<String>,
    directPlayerTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeekPositionDelegate: MutableLongState,
    activeEpisodeTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeasonNumberDelegate: MutableIntState,
    activeEpisodeNumberDelegate: MutableIntState,
    isPlayerMinimizedDelegate: androidx.compose.runtime.MutableState<Boolean>,
    currentScreenDelegate: androidx.compose.runtime.MutableState<Screen>,
    match: SportMatchItem,
    startPlay: String = match.defaultStreamUrl,
) {
    try { com.miritro.app.player.MusicPlayerManager.pause() } catch (_: Exception) {}
    selectedSportMatchDelegate.value = match
    selectedLiveTvChannelDelegate.value = null
    activeLiveTvChannelsDelegate.value = emptyList()
    // Media is cleared, and seek and episode fields are reset to 0, empty, 1 and 1, so values left
    // over from a series do not appear in the match playback.
    selectedMediaDelegate.value = null
    activeStreamUrlDelegate.value = startPlay
    directPlayerTitleDelegate.value = match.title
    activeSeekPositionDelegate.longValue = 0L
    activeEpisodeTitleDelegate.value = ""
    activeSeasonNumberDelegate.intValue = 1
    activeEpisodeNumberDelegate.intValue = 1
    activity.setPlayerActive(true)
    isPlayerMinimizedDelegate.value = false
    currentScreenDelegate.value = Screen.PLAYER
}

/**
 * Launches a live channel and stores the given channel list next to it, which is empty by default.
 * The stream URL and title are always taken from the channel itself.
 */
private fun launchLiveTvPlayer(
    activity: MainActivity,
    selectedLiveTvChannelDelegate: androidx.compose.runtime.MutableState<LiveTvChannel?>,
    activeLiveTvChannelsDelegate: androidx.compose.runtime.MutableState<List<LiveTvChannel>>,
    selectedSportMatchDelegate: androidx.compose.runtime.MutableState<SportMatchItem?>,
    selectedMediaDelegate: androidx.compose.runtime.MutableState<MediaItem?>,
    activeStreamUrlDelegate: androidx.compose.runtime.MutableState<String>,
    directPlayerTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeekPositionDelegate: MutableLongState,
    activeEpisodeTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeasonNumberDelegate: MutableIntState,
    activeEpisodeNumberDelegate: MutableIntState,
    isPlayerMinimizedDelegate: androidx.compose.runtime.MutableState<Boolean>,
    currentScreenDelegate: androidx.compose.runtime.MutableState<Screen>,
    channel: LiveTvChannel,
    channels: List<LiveTvChannel> = emptyList(),
) {
    try { com.miritro.app.player.MusicPlayerManager.pause() } catch (_: Exception) {}
    selectedLiveTvChannelDelegate.value = channel
    activeLiveTvChannelsDelegate.value = channels
    // Sport and media selections are cleared, so only the channel remains selected.
    selectedSportMatchDelegate.value = null
    selectedMediaDelegate.value = null
    activeStreamUrlDelegate.value = channel.streamUrl
    directPlayerTitleDelegate.value = channel.name
    activeSeekPositionDelegate.longValue = 0L
    activeEpisodeTitleDelegate.value = ""
    activeSeasonNumberDelegate.intValue = 1
    activeEpisodeNumberDelegate.intValue = 1
    activity.setPlayerActive(true)
    isPlayerMinimizedDelegate.value = false
    currentScreenDelegate.value = Screen.PLAYER
}

/**
 * Turns a media item plus optional episode details into a launchPlayer call that always starts at
 * position 0.
 */
private fun playMediaCallback(
    item: MediaItem,
    activity: MainActivity,
    selectedSportMatchDelegate: androidx.compose.runtime.MutableState<SportMatchItem?>,
    selectedLiveTvChannelDelegate: androidx.compose.runtime.MutableState<LiveTvChannel?>,
    activeLiveTvChannelsDelegate: androidx.compose.runtime.MutableState<List<LiveTvChannel>>,
    activeStreamUrlDelegate: androidx.compose.runtime.MutableState<String>,
    directPlayerTitleDelegate: androidx.compose.runtime.MutableState<String>,
    selectedMediaDelegate: androidx.compose.runtime.MutableState<MediaItem?>,
    activeSeekPositionDelegate: MutableLongState,
    activeEpisodeTitleDelegate: androidx.compose.runtime.MutableState<String>,
    activeSeasonNumberDelegate: MutableIntState,
    activeEpisodeNumberDelegate: MutableIntState,
    isPlayerMinimizedDelegate: androidx.compose.runtime.MutableState<Boolean>,
    currentScreenDelegate: androidx.compose.runtime.MutableState<Screen>,
    initialUrl: String,
    episodeTitle: String?,
    initialSeason: Int?,
    initialEpisode: Int?
) {
    // Missing values become 1. For example, a series with a null season, a null episode and no
    // episode title launches as S1E1, labelled "Episode 1".
    val season = initialSeason ?: 1
    val episode = initialEpisode ?: 1
    // A series is detected from either the item's flag or a title-based inference, so an item that
    // is not flagged as a series still gets an episode label when its title looks like one.
    val seriesPlayback = item.isSeries || com.miritro.app.data.scraper.MiritroEngine.inferIsSeries(item.title)
    launchPlayer(
        activity = activity,
        selectedSportMatchDelegate = selectedSportMatchDelegate,
        selectedLiveTvChannelDelegate = selectedLiveTvChannelDelegate,
        activeLiveTvChannelsDelegate = activeLiveTvChannelsDelegate,
        activeStreamUrlDelegate = activeStreamUrlDelegate,
        directPlayerTitleDelegate = directPlayerTitleDelegate,
        selectedMediaDelegate = selectedMediaDelegate,
        activeSeekPositionDelegate = activeSeekPositionDelegate,
        activeEpisodeTitleDelegate = activeEpisodeTitleDelegate,
        activeSeasonNumberDelegate = activeSeasonNumberDelegate,
        activeEpisodeNumberDelegate = activeEpisodeNumberDelegate,
        isPlayerMinimizedDelegate = isPlayerMinimizedDelegate,
        currentScreenDelegate = currentScreenDelegate,
        streamUrl = initialUrl,
        title = item.title,
        media = item,
        seekPositionMs = 0L,
        // Without an explicit episode title, series fall back to a numbered label
        episodeTitle = episodeTitle ?: if (seriesPlayback) "Episode $episode" else "",
        seasonNumber = season,
        episodeNumber = episode
    )
}
