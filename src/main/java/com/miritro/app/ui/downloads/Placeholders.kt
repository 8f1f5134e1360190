package com.miritro.app.ui.downloads

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.MediaItem

// TODO(Downloads screen and the download engine)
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
    Text("Downloads")
}
