package com.miritro.app.ui.player

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.model.SportMatchItem

// TODO(Video player: CinePlayer)
@Composable
fun CinePlayer(
    url: String,
    title: String,
    originalUrl: String,
    sportMatch: SportMatchItem?,
    isMatch: Boolean,
    currentChannel: LiveTvChannel?,
    channels: List<LiveTvChannel>,
    onChannelSelect: (LiveTvChannel) -> Unit,
    qualityOptions: List<QualityOption>,
    seasons: List<SeasonItem>,
    selectedSeason: Int,
    currentEpisode: Int,
    episodeTitle: String,
    initialPosition: Long,
    mediaItem: MediaItem?,
    isPipSupported: Boolean,
    isMinimized: Boolean,
    onMinimizeClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onPipClick: () -> Unit,
    onBack: () -> Unit
) {
    Text("Player: $title")
}
