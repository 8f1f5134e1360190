package com.miritro.app.ui.music

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager

/** The songs saved for offline play, with the storage they use; play, remove one or all. */
@Composable
fun CineMusicDownloadsScreen(selectedSongForMenu: MutableState<SongItem?>, onDiscover: () -> Unit) {
    val context = LocalContext.current
    val downloads = MusicDownloadManager.downloadedSongs
    val showClearDialog = remember { mutableStateOf(false) }

    if (downloads.isEmpty()) {
        MusicEmptyState("No downloaded songs yet", onDiscover, ComposableSingletonsCineMusicDownloadsScreen.discoverSongsButtonContent)
        return
    }
    val items = downloads.toList()
    val itemContent = DownloadedSongItemContent(items, MusicPlayerManager.currentSong, downloads, context, MusicPlayerManager.isPlaying, selectedSongForMenu)
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            MusicListHeader(
                "OFFLINE SONGS (${items.size}) • ${MusicDownloadManager.formatStorageSize(MusicDownloadManager.getTotalStorageUsedBytes())}",
                { showClearDialog.value = true }, ComposableSingletonsCineMusicDownloadsScreen.clearAllButtonContent
            )
        }
        items(items.size) { index -> itemContent.invoke(this, index) }
        item(content = ComposableSingletonsCineMusicDownloadsScreen.listEndSpacer)
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            containerColor = Color(0xFF181A26),
            title = { ClearDownloadsDialogTitle() },
            confirmButton = {
                TextButton(onClick = {
                    MusicDownloadManager.clearAllDownloads(context)
                    showClearDialog.value = false
                }, content = ComposableSingletonsCineMusicDownloadsScreen.deleteAndFreeSpaceLabel)
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }) { MusicHistoryCancelLabel() } }
        )
    }
}
