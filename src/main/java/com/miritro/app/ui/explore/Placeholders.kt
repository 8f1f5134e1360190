package com.miritro.app.ui.explore

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.MediaItem

// TODO(Explore screen (browse by category, search))
@Composable
fun ExploreScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirect: (String, String) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onBack: () -> Unit,
    initialCategory: String,
    initialTitle: String
) {
    Text("Explore")
}
