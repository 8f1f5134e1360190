/*
 * Renders the detail page for a media item as a scrolling column, with a bottom sheet for picking
 * a download quality. It starts from the passed MediaItem, and two launched effects then refine
 * it: one replaces currentItem with post details scraped from media.targetUrl, and for series the
 * other replaces the season list with scraped episodes. Seasons are filtered, dropping season 0
 * and "bonus" entries unless the title contains "latent", and a selected season is picked from the
 * title or the first entry; this state goes to the section composables. Sections ask for a
 * download by storing a pending episode and season and opening the sheet, which limits the offered
 * tiers to the highest known resolution and passes the chosen stream to VideoDownloadManager.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.player.VideoDownloadManager
import com.miritro.app.data.scraper.fetchPostDetails
import com.miritro.app.ui.theme.accentGold
import com.miritro.app.ui.theme.cinemaBlack
import com.miritro.app.ui.theme.cinemaSurface
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textMuted
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary
import java.util.regex.Pattern

/**
 * Resolution height named in a scraped quality label, or 0 when none is recognised.
 */
private fun qualityHeight(quality: String): Int {
    // Checks run top to bottom and the first match wins, so "4K" (lowercased to "4k") and "2160"
    // come before the lower heights; a label such as "1080p / 720p" yields 1080, and "HDRip"
    // yields 0.
    val q = quality.lowercase()
    return when {
        q.contains("4k") || q.contains("2160") -> 2160
        q.contains("1080") -> 1080
        q.contains("720") -> 720
        q.contains("480") -> 480
        q.contains("360") -> 360
        else -> 0
    }
}

/**
 * Maps the item's quality badge to a resolution height. Unlike qualityHeight it has no "1080"
 * branch and falls back to 1080, so an empty or unrecognised badge counts as Full HD; "HD 720p"
 * gives 720 and "" gives 1080.
 */
private fun badgeHeight(badge: String): Int {
    val q = badge.lowercase()
    return when {
        q.contains("4k") || q.contains("2160") -> 2160
        q.contains("720") -> 720
        q.contains("480") -> 480
        else -> 1080
    }
}

/**
 * Matches the exact, case-sensitive tier keys used in the sheet's Triples, for example "1080p"
 * gives 1080; any other key gives 0, which passes every height filter.
 */
private fun tierHeight(key: String): Int = when (key) {
    "4K" -> 2160
    "1080p" -> 1080
    "720p" -> 720
    "480p" -> 480
    else -> 0
}

/**
 * Holds all screen state locally: currentItem starts as media and is replaced once details load,
 * while several keys stay on media itself (its id and targetUrl), so they do not change when the
 * fetched item differs from the one passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    media: MediaItem,
    onPlayClick: (url: String, title: String, qualityOptions: List<QualityOption>, subtitleOptions: List<String>, seekPosition: Long, mediaItem: MediaItem?, season: Int?, episode: Int?) -> Unit,
    onBack: () -> Unit
) {
    // 1. Core States & Dynamic Multi-Episode Loading
    var currentItem by remember { mutableStateOf(media) }
    // True only while the post-details effect below is running; DetailLoadingStatus receives it.
    var isLoadingRealDetails by remember { mutableStateOf(false) }
    
    // Context & Real Persistent Save state
    val context = LocalContext.current
    // Keyed on currentItem.id, so the flag is read again from UserRepository when fetched details
    // bring a different id; DetailActions updates it through onIsInWatchlistChange.
    var isInWatchlist by remember(currentItem.id) { 
        mutableStateOf(UserRepository.isInWatchlist(context, currentItem.id)) 
    }

    // State to trigger Quality Selection Sheet with pending episode metadata
    var showQualitySheet by remember { mutableStateOf(false) }
    // Null means the sheet is downloading the whole item as a movie; an episode means a series
    // download for pendingDownloadSeasonNum, which defaults to 1.
    var pendingDownloadEpisode by remember { mutableStateOf<EpisodeItem?>(null) }
    var pendingDownloadSeasonNum by remember { mutableIntStateOf(1) }

    // Intelligent Heuristic to determine if this item is truly a Web Series / TV Show
    val isActuallySeries = currentItem.isSeries || MiritroEngine.inferIsSeries(
        currentItem.title,
        currentItem.title,
        currentItem.overview,
        currentItem.targetUrl,
        currentItem.genres,
        currentItem.duration
    )

    // Use the item's own quality options, else ask the engine
    val mediaQualities = remember(currentItem) {
        // Recomputed whenever currentItem changes, for example after post details arrive; the
        // item's own scraped options win, and the engine is asked only when that list is empty.
        if (currentItem.qualityOptions.isNotEmpty()) {
            currentItem.qualityOptions
        } else {
            // An item that only the heuristic sees as a series is passed with isSeries = true, so
            // the engine looks up series qualities for it.
            MiritroEngine.getRealQualitiesForMedia(
                if (isActuallySeries) currentItem.copy(isSeries = true) else currentItem
            )
        }
    }
    
    // Seasons known for this item
    val availableSeasons = remember(media.id) {
        // A series inferred by the heuristic is marked isSeries before lookup, so the engine
        // treats it as a show even when the scraped flag is false. Kept when fetched details
        // replace the item, so the season fetch below still lands in it.
        mutableStateOf(MiritroEngine.getSeasonsForMedia(if (isActuallySeries) currentItem.copy(isSeries = true) else currentItem))
    }

    // Drop season 0 and bonus seasons unless the title contains "latent"
    val title = currentItem.title
    // Recomputed only when the title changes; the match ignores case, so "Latent" and "LATENT"
    // both keep every season.
    val hasLatentTitle = remember(title) { 
        title.contains("latent", ignoreCase = true)
    }

    // Recomputed when the season list or the latent flag changes. For example, seasons 0, 1, 2 and
    // one titled "Bonus Features" are reduced to 1 and 2 when the title does not contain "latent".
    val cleanSeasons = remember(availableSeasons.value, hasLatentTitle) {
        derivedStateOf {
            if (hasLatentTitle) {
                availableSeasons.value
            } else {
                availableSeasons.value.filter { it.seasonNumber != 0 && !it.title.contains("bonus", ignoreCase = true) }
            }
        }
    }

    // True when any season has more than one episode
    val hasMultipleSeasons = remember(cleanSeasons.value) {
        derivedStateOf {
            cleanSeasons.value.any { it.episodes.size > 1 }
        }
    }

    // Extract explicit season number from title string, e.g. "The Last of Us Season 2"
    val titleSeasonRegex = remember(title) {
        // Case-insensitive; matches "season" or a lone "s" at a word boundary, optional spaces, an
        // optional leading zero and then digits, so "Show S02" gives 2 and "Show Season 3" gives
        // 3.
        val titleSeasonPattern = Pattern.compile("(?i)\\b(?:season|s)\\s*0?(\\d+)")
        val titleSeasonMatcher = titleSeasonPattern.matcher(title)
        if (titleSeasonMatcher.find()) {
            // Group 1 always holds digits after a successful find; toIntOrNull still returns null
            // for a digit run too long for Int.
            titleSeasonMatcher.group(1)?.toIntOrNull()
        } else {
            null
        }
    }

    // State tracking which season is actively expanded/selected
    val selectedSeasonNumber = remember(cleanSeasons.value) {
        // Recreated whenever the filtered season list changes. With title "Show Season 2" and
        // seasons 1, 2, 3 the selection starts at 2; with "Show Season 5" and seasons 1, 2 it
        // starts at 1; with no seasons it starts at 1.
        val availableNums = cleanSeasons.value.map { it.seasonNumber }
        mutableIntStateOf(
            if (titleSeasonRegex != null && availableNums.contains(titleSeasonRegex)) {
                titleSeasonRegex
            } else {
                cleanSeasons.value.firstOrNull()?.seasonNumber ?: 1
            }
        )
    }

    // 2. Load real seasons for series
    LaunchedEffect(title, isActuallySeries, media.targetUrl) {
        // Scrape episodes if it's a series
        if (isActuallySeries) {
            // Any failure in the scrape is only printed, so the seasons from getSeasonsForMedia
            // stay on screen.
            try {
                // Runs again only when the title, series flag or the post URL passed in changes:
                // fetched details point targetUrl at a download host, whose page lists no seasons.
                val realOrMovieboxSeasons = MiritroEngine.fetchRealOrMovieboxEpisodes(currentItem.copy(isSeries = true, targetUrl = media.targetUrl))
                // A result is accepted only if at least one season actually has episodes, so an
                // empty scrape never clears the seasons already shown.
                if (realOrMovieboxSeasons.isNotEmpty() && realOrMovieboxSeasons.any { it.episodes.isNotEmpty() }) {
                    // Writing the list changes the key of cleanSeasons, so the filtered list and
                    // the controls that depend on it are rebuilt.
                    availableSeasons.value = realOrMovieboxSeasons
                    
                    // Prefer the season named in the title, else keep the current one if still present
                    if (titleSeasonRegex != null && realOrMovieboxSeasons.map { it.seasonNumber }.contains(titleSeasonRegex)) {
                        selectedSeasonNumber.intValue = titleSeasonRegex
                    } else if (!realOrMovieboxSeasons.map { it.seasonNumber }.contains(selectedSeasonNumber.intValue)) {
                        // For example, with scraped seasons 2 and 3 and season 1 selected, the
                        // selection moves to 2.
                        selectedSeasonNumber.intValue = realOrMovieboxSeasons.firstOrNull()?.seasonNumber ?: 1
                    }
                }
            } catch (e: Exception) {
                // The stack trace is the only report; no state changes on this path.
                e.printStackTrace()
            }
        }
    }

    // Load full post details for the item's target URL
    LaunchedEffect(media.targetUrl) {
        // Only absolute web URLs are fetched (the prefix covers both http and https); an empty or
        // relative targetUrl leaves the passed item as it is.
        if (media.targetUrl.isNotEmpty() && media.targetUrl.startsWith("http")) {
            isLoadingRealDetails = true
            try {
                // The result replaces currentItem, which re-keys the watchlist flag and the
                // quality list; if the title changes, the season effect above runs again.
                val realDetails = MiritroEngine.fetchPostDetails(media.targetUrl, media)
                currentItem = realDetails
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success, on failure and when the effect is cancelled, so the loading
                // indicator is cleared in every case.
                isLoadingRealDetails = false
            }
        }
    }

    // The Box layers the bottom sheet over the scrolling column.
    Box(modifier = Modifier.fillMaxSize().background(cinemaBlack)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 32.dp)
        ) {
            // Top Bar Navigation Controls
            item {
                // The top bar gets the item currently shown and the inferred series flag.
                DetailTopBar(onBack = onBack, currentItem = currentItem, isActuallySeries = isActuallySeries)
            }

            // Title, metadata and actions
            item {
                // Gets the season state and the selection holder directly, so a season change made
                // there is seen by DetailSeasonsAndDownloads; its download trigger stores the
                // pending episode and season before opening the sheet.
                DetailActions(
                    currentItem = currentItem,
                    isActuallySeries = isActuallySeries,
                    cleanSeasons = cleanSeasons.value,
                    selectedSeasonNumber = selectedSeasonNumber,
                    isInWatchlist = isInWatchlist,
                    onIsInWatchlistChange = { isInWatchlist = it },
                    onQualitySheetTrigger = { episode, seasonNum ->
                        pendingDownloadEpisode = episode
                        pendingDownloadSeasonNum = seasonNum
                        showQualitySheet = true
                    },
                    // The player re-resolves other qualities from the post page, not from the host link
                    // the fetched details put in targetUrl.
                    onPlayClick = { url, t, qualities, subs, seek, item, season, episode -> onPlayClick(url, t, qualities, subs, seek, item?.copy(targetUrl = media.targetUrl), season, episode) },
                    context = context
                )
            }

            // Synopsis / Plot Section
            item {
                // Shows the synopsis from currentItem, so it updates once post details replace the
                // item.
                DetailOverview(currentItem = currentItem)
            }

            // Loading Status Indicator
            item {
                // Receives the loading flag together with the item.
                DetailLoadingStatus(
                    isLoadingRealDetails = isLoadingRealDetails,
                    currentItem = currentItem
                )
            }

            item {
                // Receives only currentItem.
                DetailEpisodeList(currentItem = currentItem)
            }

            // Seasons and Available Downloads Lists
            item {
                // Receives the same quality list and season state as the sheet, and the same
                // trigger that fills the pending download fields.
                DetailSeasonsAndDownloads(
                    mediaQualities = mediaQualities,
                    isActuallySeries = isActuallySeries,
                    cleanSeasons = cleanSeasons,
                    selectedSeasonNumber = selectedSeasonNumber,
                    hasLatentTitle = hasLatentTitle,
                    onPlayClick = onPlayClick,
                    currentItem = currentItem,
                    onQualitySheetTrigger = { episode, seasonNum ->
                        pendingDownloadEpisode = episode
                        pendingDownloadSeasonNum = seasonNum
                        showQualitySheet = true
                    }
                )
            }
        }

        // Quality selector bottom sheet
        if (showQualitySheet) {
            // The pending values are read into locals for this composition; a null episode selects
            // the movie layout and title.
            val targetEp = pendingDownloadEpisode
            val isMovie = targetEp == null
            val seasonNum = pendingDownloadSeasonNum
            // For example, title "Show", season 2 and episode 5 give "Show • S2E5".
            val sheetTitle = if (isMovie) currentItem.title else "${currentItem.title} • S${seasonNum}E${targetEp?.episodeNumber}"

            // Dismissing only hides the sheet; the pending fields stay set until the next trigger
            // overwrites them.
            ModalBottomSheet(
                onDismissRequest = { showQualitySheet = false },
                containerColor = cinemaSurface,
                dragHandle = { BottomSheetDefaults.DragHandle() }
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp)
                        .padding(bottom = 36.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(Color(0x33E50914)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Download,
                                contentDescription = null,
                                tint = miritroRed,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                        Spacer(modifier = Modifier.width(14.dp))
                        Column {
                            Text(
                                text = "Select Download Quality",
                                color = textPrimary,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = sheetTitle,
                                color = textSecondary,
                                fontSize = 12.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    // Uses the episode's own quality list when it has entries, otherwise the
                    // item-wide list.
                    val availableQualitiesForEp = if (targetEp != null && !targetEp.qualities.isNullOrEmpty()) {
                        targetEp.qualities ?: emptyList()
                    } else {
                        mediaQualities
                    }
                    // Highest available quality: from the scraped options, else from the item's badge (1080p by default)
                    val capHeight = when {
                        // Takes the highest height recognised in the labels: "720p" and "1080p
                        // HEVC" give 1080; labels with no recognised height give 0.
                        availableQualitiesForEp.isNotEmpty() ->
                            availableQualitiesForEp.maxOfOrNull { qualityHeight(it.quality) } ?: 0
                        else -> 0
                    }
                    // Falls back to the badge when there are no options or none is recognised. For
                    // example, only "HDRip" gives a cap of 0, and an empty badge then yields 1080.
                    val realMaxHeight = if (availableQualitiesForEp.isNotEmpty() && capHeight > 0) {
                        capHeight
                    } else {
                        badgeHeight(currentItem.qualityBadge)
                    }

                    // Tiers up to the highest available quality; the lowest tier if none fit
                    val qualityOptions = listOf(
                        Triple("1080p", "1080p Full HD", "Crisp high-definition • Best for Wi-Fi & Large Screens"),
                        Triple("720p", "720p HD (Recommended)", "Balanced clarity • Fast download & optimized data"),
                        Triple("480p", "480p Data Saver", "Low data & storage • Quick instant download")
                    ).filter { tierHeight(it.first) <= realMaxHeight }.ifEmpty { listOf(Triple("480p", "480p Data Saver", "Low data & storage • Quick instant download")) }

                    // Tiers are kept while their height is at most realMaxHeight: 2160 keeps all
                    // three, 720 keeps 720p and 480p, and 360 keeps none, so the ifEmpty fallback
                    // shows 480p alone.
                    for ((qKey, qTitle, qDesc) in qualityOptions) {
                        // Finds the option used for the size label by plain case-sensitive
                        // containment, so key "1080p" matches "1080p WEB-DL"; an episode looks
                        // only in its own list, never in the item-wide list.
                        val matchedQ = if (isMovie) {
                            mediaQualities.find { it.quality.contains(qKey) }
                        } else {
                            targetEp?.qualities?.find { it.quality.contains(qKey) }
                        }
                        // An empty size hides the size chip further down.
                        val sizeStr = matchedQ?.size ?: ""

                        // Each tier is one clickable row; only the 720p row gets the red-tinted
                        // border.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color(0xFF161622))
                                .border(
                                    width = 1.dp,
                                    color = if (qKey == "720p") miritroRed.copy(alpha = 0.6f) else Color(0xFF252535),
                                    shape = RoundedCornerShape(14.dp)
                                )
                                .clickable {
                                    // The sheet closes before the download starts, and the pending
                                    // episode is read again at click time to choose the movie or
                                    // series path.
                                    showQualitySheet = false
                                    val episode = pendingDownloadEpisode
                                    if (episode == null) {
                                        // The URL falls back in order: the matching quality's
                                        // stream, then a non-empty targetUrl, then the title text.
                                        val url = mediaQualities.find { it.quality.contains(qKey) }?.streamUrl 
                                            ?: currentItem.targetUrl.takeIf { it.isNotEmpty() } ?: currentItem.title
                                        // A movie download always reports season 1, episode 1 and
                                        // isSeries false.
                                        VideoDownloadManager.startDownload(
                                            context = context,
                                            item = currentItem,
                                            streamUrl = url,
                                            fileName = currentItem.title,
                                            episodeTitle = "Movie • $qKey Ultra HD",
                                            isSeries = false,
                                            qualityLabel = qKey,
                                            seasonNumber = 1,
                                            episodeNumber = 1
                                        )
                                    } else {
                                        val downloadSeason = pendingDownloadSeasonNum
                                        // For example, title "Show", season 2 and episode 5 give
                                        // the file name "Show S2E5".
                                        val fileName = "${currentItem.title} S${downloadSeason}E${episode.episodeNumber}"
                                        // The URL falls back in order: the episode's matching
                                        // quality, then its first option with a non-empty stream,
                                        // then currentItem.targetUrl.
                                        val url = episode.qualities.find { it.quality.contains(qKey) }?.streamUrl 
                                            ?: episode.qualities.firstOrNull { it.streamUrl.isNotEmpty() }?.streamUrl 
                                            ?: currentItem.targetUrl
                                        // Season and episode numbers come from the pending state
                                        // and the episode, so the stored download matches the row
                                        // that opened the sheet.
                                        VideoDownloadManager.startDownload(
                                            context = context,
                                            item = currentItem,
                                            streamUrl = url,
                                            fileName = fileName,
                                            episodeTitle = "S${downloadSeason}E${episode.episodeNumber} • ${episode.title} • $qKey",
                                            isSeries = true,
                                            qualityLabel = qKey,
                                            seasonNumber = downloadSeason,
                                            episodeNumber = episode.episodeNumber
                                        )
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The weight lets the title column fill the space, which pushes the
                            // size chip to the right edge.
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = qTitle,
                                        color = Color.White,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // Only the 720p tier gets the RECOMMENDED tag, matching its
                                    // highlighted border.
                                    if (qKey == "720p") {
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Box(
                                            modifier = Modifier
                                                .clip(RoundedCornerShape(4.dp))
                                                .background(miritroRed)
                                                .padding(horizontal = 6.dp, vertical = 2.dp)
                                        ) {
                                            Text(
                                                text = "RECOMMENDED",
                                                color = Color.White,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier.height(3.dp))
                                Text(
                                    text = qDesc,
                                    color = textMuted,
                                    fontSize = 12.sp
                                )
                            }
                            // The chip is shown only when a matching option supplied a non-blank
                            // size.
                            if (sizeStr.isNotBlank()) {
                                Spacer(modifier = Modifier.width(8.dp))
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(Color(0xFF222232))
                                        .padding(horizontal = 10.dp, vertical = 5.dp)
                                ) {
                                    Text(
                                        text = sizeStr,
                                        color = accentGold,
                                        fontSize = 11.5.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
