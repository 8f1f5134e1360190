/*
 * Packs one episode choice, together with the shared player state it needs, into a no-argument
 * callback. When invoked, it passes the captured Compose state holders, the fixed title and URLs,
 * and the chosen season number and episode to switchEpisode. It then hides the episode drawer.
 */
package com.miritro.app.ui.player

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem

import kotlinx.coroutines.CoroutineScope

/**
 * Only seasonNumber is read from activeSeason. The Mutable holders are passed by reference, so
 * anything switchEpisode writes to them is seen by every reader of the same holders.
 */
internal class EpisodeSwitchAction(
    private val activeSeason: SeasonItem,
    private val ep: EpisodeItem,
    private val coroutineScope: CoroutineScope,
    private val currentSeasonNumber: MutableIntState,
    private val currentEpisodeNumber: MutableIntState,
    private val currentEpisodeTitle: MutableState<String>,
    private val pendingSeekPosition: MutableLongState,
    private val currentQualities: MutableState<List<QualityOption>>,
    private val title: String,
    private val mediaItem: MediaItem?,
    private val streamUrl: String,
    private val initialSeasonNumber: Int,
    private val context: Context,
    private val isResolvingStream: MutableState<Boolean>,
    private val currentSeasons: MutableState<List<SeasonItem>>,
    private val canonicalPostUrl: MutableState<String>,
    private val selectedQualityLabel: MutableState<String>,
    private val currentStreamUrl: MutableState<String>,
    private val streamResolutionError: MutableState<String?>,
    private val showEpisodeDrawer: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        switchEpisode(
            coroutineScope,
            currentSeasonNumber,
            currentEpisodeNumber,
            currentEpisodeTitle,
            pendingSeekPosition,
            currentQualities,
            title,
            mediaItem,
            streamUrl,
            initialSeasonNumber,
            context,
            isResolvingStream,
            currentSeasons,
            canonicalPostUrl,
            selectedQualityLabel,
            currentStreamUrl,
            streamResolutionError,
            activeSeason.seasonNumber,
            ep
        )
        // The drawer closes only after switchEpisode returns, so if that call throws, the drawer
        // stays open.
        showEpisodeDrawer.value = false
    }
}
