/*
 * Builds the parts of a title's detail page: the backdrop header, the metadata line and action
 * buttons, the storyline, a loading note, a series' own pack links, and the season or quality
 * lists with their rows. Every play request goes through one callback shape, DetailPlay. Every
 * download goes through onQualitySheetTrigger with an episode, or null for a movie, and a season
 * number. The selected season lives in a MutableIntState the caller owns, so a chip tap in
 * DetailSeasonsAndDownloads changes which episodes it lists on the next composition. DetailActions
 * gives its buttons local states and turns their changes back into the screen's callbacks.
 */
package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.ui.theme.AccentGold
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/**
 * The arguments, in order, are url, title, quality options, a string list, a Long, the media item,
 * season and episode. Every call in this file passes an empty list and 0L for the fourth and
 * fifth, and passes null season and episode for movies.
 */
private typealias DetailPlay = (String, String, List<QualityOption>, List<String>, Long, MediaItem?, Int?, Int?) -> Unit

/** Backdrop with the back button, the title and its badges. */
@Composable
internal fun DetailTopBar(onBack: () -> Unit, currentItem: MediaItem, isActuallySeries: Boolean) {
    // A fixed 300 dp header. The elevated surface colour shows until the image loads, or when
    // there is no image.
    Box(modifier = Modifier.fillMaxWidth().height(300.dp).background(CinemaSurfaceElevated)) {
        // A blank backdrop falls back to the poster.
        AsyncImage(
            model = currentItem.backdropUrl.ifBlank { currentItem.posterUrl },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // Darkens from translucent black at the top to the page background at the bottom, so the
        // back arrow and the title stay readable over any picture.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0x66000000), CinemaBlack))))
        IconButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(20.dp)) {
            // The badge follows isActuallySeries as passed in, not currentItem.isSeries.
            Text(if (isActuallySeries) "SERIES" else "MOVIE", color = MiritroRed, fontSize = 11.sp, fontWeight = FontWeight.Black)
            Text(currentItem.title, color = TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * The metadata line and the buttons (DetailScreenItemContent): WATCH NOW plays through onPlayClick,
 * MY LIST toggles the watchlist, DOWNLOAD opens the quality sheet.
 */
@Composable
internal fun LazyItemScope.DetailActions(
    currentItem: MediaItem,
    isActuallySeries: Boolean,
    cleanSeasons: List<SeasonItem>,
    selectedSeasonNumber: MutableIntState,
    isInWatchlist: Boolean,
    onIsInWatchlistChange: (Boolean) -> Unit,
    onQualitySheetTrigger: (EpisodeItem?, Int) -> Unit,
    onPlayClick: DetailPlay,
    context: Context
) {
    // Blank parts are dropped before joining, but the rating part always carries its star and so
    // always shows. For example, year "2021", rating "7.5", duration "2h" and a blank certificate
    // and quality give "2021  •  ★ 7.5  •  2h".
    Text(
        listOf(currentItem.year, "★ ${currentItem.rating}", currentItem.certificate, currentItem.duration, currentItem.qualityBadge)
            .filter { it.isNotBlank() }.joinToString("  •  "),
        color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 20.dp)
    )
    // Reset to the new item whenever currentItem changes; the play lambda below reads it at tap
    // time.
    val itemState = remember(currentItem) { mutableStateOf(currentItem) }
    // Always holds the latest seasons without recreating the state object handed down.
    val seasonsState = rememberUpdatedState(cleanSeasons)
    // Keyed on the incoming flag, so a new value from the screen replaces any local toggle.
    val watchlistState = remember(isInWatchlist) { mutableStateOf(isInWatchlist) }
    // These hold the episode and season the DOWNLOAD button wants the sheet for. The season starts
    // at 1, the same value the movie rows send.
    val pendingEpisode = remember { mutableStateOf<EpisodeItem?>(null) }
    val pendingSeason = remember { mutableIntStateOf(1) }
    val showSheet = remember { mutableStateOf(false) }
    // The buttons write these states; the screen hears of each change here.
    if (watchlistState.value != isInWatchlist) SideEffect { onIsInWatchlistChange(watchlistState.value) }
    // The flag is reset before calling out, so the trigger fires once per request. SideEffect runs
    // after the composition commits, so the sheet gets the episode and season that were written
    // along with the flag.
    if (showSheet.value) SideEffect {
        showSheet.value = false
        onQualitySheetTrigger(pendingEpisode.value, pendingSeason.intValue)
    }
    // DetailScreenItemContent returns a function that is then applied to this LazyItemScope. In
    // its play lambda a null title falls back to the item's title, and the qualities are always
    // the item's own. Season and episode go through only for a series, so a movie plays with null,
    // null.
    DetailScreenItemContent(
        isActuallySeries, selectedSeasonNumber, seasonsState,
        { url, title, season, episode -> onPlayClick(url, title ?: itemState.value.title, itemState.value.qualityOptions, emptyList(), 0L,
            itemState.value, season.takeIf { isActuallySeries }, episode.takeIf { isActuallySeries }) },
        itemState, watchlistState, context, pendingEpisode, pendingSeason, showSheet
    )(this)
}

/** The storyline, director and cast. */
@Composable
internal fun DetailOverview(currentItem: MediaItem) {
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
        // Each block shows only when it has content; an item with no overview, director or cast
        // draws an empty padded column.
        if (currentItem.overview.isNotBlank()) {
            Text("Storyline", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(currentItem.overview, color = TextSecondary, fontSize = 13.sp, lineHeight = 19.sp)
        }
        if (currentItem.director.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text("Director: ${currentItem.director}", color = TextSecondary, fontSize = 12.sp)
        }
        if (currentItem.artists.isNotEmpty()) {
            Text("Cast: ${currentItem.artists.joinToString(", ")}", color = TextSecondary, fontSize = 12.sp)
        }
    }
}

/** Shown while the post's details load from its site. */
@Composable
internal fun DetailLoadingStatus(isLoadingRealDetails: Boolean, currentItem: MediaItem) {
    // Draws nothing once loading has finished.
    if (!isLoadingRealDetails) return
    Row(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(color = MiritroRed, strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text("Fetching details from ${currentItem.sourceSite}…", color = TextSecondary, fontSize = 12.sp)
    }
}

/** A series post's own links (packs and batches the post offers besides its episodes). */
@Composable
internal fun DetailEpisodeList(currentItem: MediaItem) {
    // Checks the item's own isSeries flag, not isActuallySeries, and skips items with no
    // qualities.
    if (!currentItem.isSeries || currentItem.qualityOptions.isEmpty()) return
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text("Episode Packs", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        for (q in currentItem.qualityOptions) {
            // trim drops the gap when the size is empty: quality "1080p" with size "" shows
            // "1080p".
            Text("${q.quality}  ${q.size}".trim(), color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * A series: its season chips and the selected season's episodes (tap plays, the icon downloads).
 * A movie: its qualities (tap plays that stream, the icon downloads).
 */
@Composable
internal fun DetailSeasonsAndDownloads(
    mediaQualities: List<QualityOption>,
    isActuallySeries: Boolean,
    cleanSeasons: State<List<SeasonItem>>,
    selectedSeasonNumber: MutableIntState,
    hasLatentTitle: Boolean,
    onPlayClick: DetailPlay,
    currentItem: MediaItem,
    onQualitySheetTrigger: (EpisodeItem?, Int) -> Unit
) {
    Column(modifier = Modifier.padding(vertical = 10.dp)) {
        if (isActuallySeries) {
            Text("Seasons", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(8.dp))
            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip tap only writes the shared season number. The highlight and the episode
                // list below both read that number and follow it on recomposition.
                items(cleanSeasons.value) { season ->
                    val selected = season.seasonNumber == selectedSeasonNumber.intValue
                    // Latent titles keep their own season names (specials, bonus).
                    val label = if (hasLatentTitle && season.title.isNotBlank()) season.title else "Season ${season.seasonNumber}"
                    Text(
                        label,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (selected) MiritroRed else CinemaSurfaceElevated)
                            .clickable { selectedSeasonNumber.intValue = season.seasonNumber }
                            .padding(horizontal = 14.dp, vertical = 7.dp)
                    )
                }
            }
            val seasonNum = selectedSeasonNumber.intValue
            // A selected number with no matching season lists no episodes rather than failing.
            val season = cleanSeasons.value.firstOrNull { it.seasonNumber == seasonNum }
            for (ep in season?.episodes.orEmpty()) {
                val url = if (currentItem.targetUrl.startsWith("moviebox://")) {
                    "${currentItem.targetUrl.substringBefore("?")}?se=$seasonNum&ep=${ep.episodeNumber}"
                } else ep.qualities.firstOrNull { it.streamUrl.isNotEmpty() }?.streamUrl
                    ?: "${currentItem.title} S${seasonNum}E${ep.episodeNumber}"
                // A row tap plays this episode with its own qualities; the icon sends the episode
                // and season to the download sheet.
                DetailRow(
                    title = "E${ep.episodeNumber} • ${ep.title}",
                    subtitle = ep.duration,
                    onPlay = { onPlayClick(url, ep.title, ep.qualities, emptyList(), 0L, currentItem, seasonNum, ep.episodeNumber) },
                    onDownload = { onQualitySheetTrigger(ep, seasonNum) }
                )
            }
        } else if (mediaQualities.isNotEmpty()) {
            // Shown only for a non-series with at least one quality; otherwise the column stays
            // empty.
            Text("Available Qualities", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
            for (q in mediaQualities) {
                // A quality with an empty stream URL plays the item's targetUrl instead. The
                // player gets all of the item's qualities, and download sends no episode and
                // season 1.
                DetailRow(
                    title = q.quality,
                    subtitle = listOf(q.size, q.serverName).filter { it.isNotBlank() }.joinToString(" • "),
                    onPlay = { onPlayClick(q.streamUrl.ifEmpty { currentItem.targetUrl }, currentItem.title, mediaQualities, emptyList(), 0L, currentItem, null, null) },
                    onDownload = { onQualitySheetTrigger(null, 1) }
                )
            }
        }
    }
}

/**
 * One tappable row: a play icon, a one-line title with an optional subtitle, and a separate
 * download button.
 */
@Composable
private fun DetailRow(title: String, subtitle: String, onPlay: () -> Unit, onDownload: () -> Unit) {
    // The first padding sits outside the clip and the click area, which makes the gap between
    // rows. The last padding sits inside, so the rounded background and the ripple cover the
    // text's padding too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(CinemaSurface)
            .clickable(onClick = onPlay)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = MiritroRed)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank subtitle, such as an episode with no duration, takes no space.
            if (subtitle.isNotBlank()) Text(subtitle, color = TextSecondary, fontSize = 11.sp)
        }
        // This is its own click target, so a tap on the icon downloads without playing.
        IconButton(onClick = onDownload) {
            Icon(Icons.Filled.Download, contentDescription = "Download $title", tint = AccentGold)
        }
    }
}
