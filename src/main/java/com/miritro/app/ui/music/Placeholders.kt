package com.miritro.app.ui.music

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// TODO(Music: mini-player, full player, the music tab, downloads, notification)
@Composable
fun FloatingMusicMiniPlayer(modifier: Modifier = Modifier) {
    Text("Music", modifier = modifier)
}

// TODO(Music: mini-player, full player, the music tab, downloads, notification)
@Composable
fun FullMusicPlayerDialog() {
}
