/*
 * Builds the Downloads tab from VideoDownloadManager's download list: a header, filter pills, the
 * filtered rows or an empty state, a recommended row and a manage sheet. The shown list is
 * recomputed from the manager's list on every recomposition, using the selected filter index held
 * in composable state. Recommendations come from the engine's cached home data and leave out
 * titles already downloaded. The row card reports Share, Details, Delete, Play and Select through
 * callbacks, but runs pause and resume itself through TogglePauseAction.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import android.os.StatFs
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.player.VideoDownloadManager
import com.miritro.app.ui.home.MiritroBottomNav
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.textMuted
import com.miritro.app.ui.theme.textSecondary

/**
 * The position of each label is what the when in DownloadsScreen matches: 0 is everything, 1
 * non-series, 2 series, 3 not completed.
 */
private val filterTabs = listOf("All", "Movies", "Web Series", "Downloading")

/**
 * Measures free space on the app's external files directory, falling back to internal files when
 * that is null. Any exception becomes "Unknown".
 */
private fun availableSpace(context: Context): String = try {
    val stat = StatFs((context.getExternalFilesDir(null) ?: context.filesDir).path)
    // Bytes are divided by 1024³ and shown to one decimal; for example, 5368709120 bytes gives
    // "5.0 GB". The default locale decides the decimal separator.
    String.format("%.1f GB", stat.availableBytes / (1024.0 * 1024.0 * 1024.0))
} catch (e: Exception) { "Unknown" }

/**
 * The Downloads tab: the video downloads (filter pills, row actions, manage sheet with delete all),
 * the empty state, and titles recommended from the home feed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadsScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayOffline: (String, String) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSearch: () -> Unit
) {
    val context = LocalContext.current
    // Without keys, remember runs init only when this screen enters composition, not on every
    // recomposition.
    remember { VideoDownloadManager.init(context) }
    val downloads = VideoDownloadManager.downloadsList
    val selectedFilterIndex = remember { mutableIntStateOf(0) }
    val showManageSheet = remember { mutableStateOf(false) }
    // Keyed on the download count only, so the list is rebuilt when a download is added or
    // removed, but not when the cached home data changes.
    val recommended = remember(downloads.size) {
        // Trending titles come first, then popular movies. A duplicate id keeps its first
        // occurrence, downloaded titles are dropped, and at most 12 remain; with no cached data
        // the row is empty.
        val data = MiritroEngine.cachedHomeData
        (data?.trendingNow.orEmpty() + data?.popularMovies.orEmpty())
            .distinctBy { it.id }
            .filter { m -> downloads.none { it.mediaItem.id == m.id } }
            .take(12)
    }
    // For example, index 3 lists every unfinished download, paused or not. Index 0 or any
    // unmatched value copies the whole list.
    val shown = when (selectedFilterIndex.intValue) {
        1 -> downloads.filter { !it.isSeries }
        2 -> downloads.filter { it.isSeries }
        3 -> downloads.filter { !it.isCompleted }
        else -> downloads.toList()
    }

    Scaffold(
        containerColor = CinemaBlack,
        bottomBar = {
            MiritroBottomNav(selectedIndex = 3) { index ->
                when (index) {
                    // Index 3 is this tab, so selecting it again does nothing. Indexes without a
                    // branch are ignored.
                    0 -> onNavigateToHome()
                    1 -> onNavigateToExplore()
                    2 -> onNavigateToSports()
                    4 -> onNavigateToProfile()
                }
            }
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                // End padding is smaller than start padding because the icon buttons carry their
                // own touch padding.
                Row(Modifier.fillMaxWidth().padding(start = 18.dp, end = 6.dp, top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Downloads", color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onNavigateToSearch) { Icon(Icons.Default.Search, "Search", tint = TextPrimary) }
                    IconButton(onClick = onNavigateToMyList) { Icon(Icons.Default.PlaylistPlay, "My List", tint = TextPrimary) }
                    // Only sets the flag; the sheet itself is composed after the Scaffold.
                    IconButton(onClick = { showManageSheet.value = true }) { Icon(Icons.Default.Settings, "Manage Downloads", tint = TextPrimary) }
                }
            }
            // Receives the selection state itself, so changing it recomposes this screen with a
            // new filtered list.
            item { with(FilterTabsRowItem(filterTabs, selectedFilterIndex)) { invoke() } }
            item { Spacer(Modifier.height(14.dp)) }
            // The check runs on the filtered list, so a filter with no matches shows the empty
            // state even when other downloads exist.
            if (shown.isEmpty()) {
                item { with(EmptyDownloadsItem(onNavigateToExplore)) { invoke() } }
            } else {
                // Rows are keyed by download id, so ids must be unique within the shown list,
                // because LazyColumn rejects duplicate keys.
                items(shown.size, key = { shown[it].id }) { index ->
                    ItemContent(index, shown, onMediaClick, onPlayOffline, context)
                }
            }
            // Hidden entirely when nothing is left to recommend, for example when there is no
            // cached home data.
            if (recommended.isNotEmpty()) {
                item { RecommendedSectionContent(recommended, onNavigateToExplore, onMediaClick) }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // Composed outside the Scaffold so the sheet covers the whole screen. Dismissing it only
    // clears the flag.
    if (showManageSheet.value) {
        ModalBottomSheet(onDismissRequest = { showManageSheet.value = false }, containerColor = Color(0xFF111118)) {
            // Free space is measured again on every recomposition while the sheet is open. The
            // sheet receives the full download list, not the filtered one.
            ManageSheetContent(downloads, availableSpace(context), context, showManageSheet)
        }
    }
}

/** One download: poster, title, details, status with progress, pause/resume or play, and a menu. */
@Composable
internal fun DownloadListItemCard(
    item: DownloadItem,
    onPlay: () -> Unit,
    onDelete: () -> Unit,
    onSelect: () -> Unit,
    onShare: () -> Unit,
    onDetails: () -> Unit
) {
    // Needed by TogglePauseAction, which runs here rather than through a callback.
    val context = LocalContext.current
    // Each card keeps its own menu flag, so opening one card's menu leaves the others closed.
    val showMenu = remember { mutableStateOf(false) }
    // The outer padding lies outside the click area. The clip comes before background and
    // clickable, so the fill and the ripple follow the rounded corners, and the 10dp inner padding
    // stays clickable.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp).clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF16161E)).clickable(onClick = onSelect).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The grey box shows until the thumbnail loads, and stays visible if it never does.
        Box(Modifier.size(width = 112.dp, height = 64.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A36))) {
            AsyncImage(model = item.thumbnailUrl, contentDescription = item.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(item.metadataLine, color = textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            // Red marks an unfinished download, paused or running; a finished one uses the muted
            // secondary color.
            Text(item.statusText, color = if (item.isCompleted) textSecondary else MiritroRed, fontSize = 11.sp, maxLines = 1)
            if (!item.isCompleted) {
                Spacer(Modifier.height(4.dp))
                // Progress is passed as a lambda, so the bar reads progressFraction when it draws.
                LinearProgressIndicator(
                    progress = { item.progressFraction }, color = MiritroRed, trackColor = Color(0xFF2A2A36),
                    modifier = Modifier.fillMaxWidth().height(3.dp)
                )
            }
        }
        // A finished download offers offline play. An unfinished one offers pause or resume, never
        // both.
        if (item.isCompleted) {
            IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, "Play Offline", tint = TextPrimary) }
        } else {
            // A new TogglePauseAction is built for this item on each click and invoked at once.
            IconButton(onClick = { TogglePauseAction(item, context)() }) {
                // The icon shows what a tap will do: a paused item shows the resume icon, a
                // running one shows pause.
                Icon(if (item.isPaused) Icons.Default.DownloadForOffline else Icons.Default.Pause,
                    if (item.isPaused) "Resume Download" else "Pause Download", tint = TextPrimary)
            }
        }
        Box {
            IconButton(onClick = { showMenu.value = true }) { Icon(Icons.Default.MoreVert, "More options", tint = TextPrimary) }
            // Every menu entry closes the menu before running its callback, so the menu is already
            // gone when, for example, a delete removes the card.
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                DropdownMenuItem(text = { Text("Share") }, leadingIcon = { Icon(Icons.Default.Share, null) },
                    onClick = { showMenu.value = false; onShare() })
                DropdownMenuItem(text = { Text("Details") }, leadingIcon = { Icon(Icons.Default.Info, null) },
                    onClick = { showMenu.value = false; onDetails() })
                DropdownMenuItem(text = { Text("Delete") }, leadingIcon = { Icon(Icons.Default.Delete, null) },
                    onClick = { showMenu.value = false; onDelete() })
            }
        }
    }
}

/** Shown when there is nothing to list: a note and a way to find something to download. */
@Composable
internal fun EmptyDownloadsPlaceholder(onNavigateExplore: () -> Unit) {
    // Centred column with fixed padding; its only action is the callback, so the caller decides
    // where finding titles leads.
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.DownloadForOffline, null, tint = textMuted, modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(14.dp))
        Text("No downloads yet", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("Movies and episodes you download appear here to watch offline.", color = textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(18.dp))
        Button(onClick = onNavigateExplore, colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)) {
            Text("Find Something to Download", color = TextPrimary, fontWeight = FontWeight.Bold)
        }
    }
}

/** A poster in the recommended row. */
@Composable
internal fun RecommendedPosterCard(item: MediaItem, onClick: () -> Unit) {
    // The fixed 110dp width and 160dp poster height keep every card the same size in the row,
    // whatever the image's shape.
    Column(Modifier.width(110.dp).clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF2A2A36))) {
            AsyncImage(model = item.posterUrl, contentDescription = item.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(6.dp))
        Text(item.title, color = TextPrimary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
