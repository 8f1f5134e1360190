package com.miritro.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption

// TODO(Detail screen)
@Composable
fun DetailScreen(
    media: MediaItem,
    onPlayClick: (String, String, List<QualityOption>, List<String>, Long, MediaItem?) -> Unit,
    onBack: () -> Unit
) {
    Text("Detail")
}
