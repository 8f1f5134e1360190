package com.miritro.app.ui.mylist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.MediaItem

// TODO(My List screen)
@Composable
fun MyListScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirectWithSeek: (String, String, MediaItem?, Long) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSearch: () -> Unit
) {
    Text("My List")
}
