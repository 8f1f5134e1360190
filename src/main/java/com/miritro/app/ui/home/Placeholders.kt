package com.miritro.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SportMatchItem

// TODO(Home screen)
@Composable
fun HomeScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirect: (String, String, MediaItem?) -> Unit,
    onPlayDirectWithSeek: (String, String, MediaItem?, Long) -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToExploreCategory: (String, String) -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToAdmin: () -> Unit,
    onNavigateToSports: () -> Unit,
    onPlaySportMatch: (SportMatchItem, String) -> Unit,
    onPlayLiveCast: (LiveTvChannel, List<LiveTvChannel>) -> Unit,
    onNavigateToExploreInit: () -> Unit
) {
    // The way to Profile stands in for the bottom nav until the Home screen lands.
    androidx.compose.foundation.layout.Column {
        Text("Home")
        androidx.compose.material3.TextButton(onClick = onNavigateToProfile) { Text("Profile") }
    }
}

// TODO(Detail screen)
@Composable
fun DetailScreen(
    media: MediaItem,
    onPlayClick: (String, String, List<QualityOption>, List<String>, Long, MediaItem?) -> Unit,
    onBack: () -> Unit
) {
    Text("Detail")
}
