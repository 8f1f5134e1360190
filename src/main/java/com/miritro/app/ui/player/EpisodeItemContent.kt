/*
 * Renders one row of an episode list inside a lazy list. Calling it with an index looks up that
 * episode and draws its title, a now-playing marker and its duration. The class holds the list,
 * the season on show and the shared player state holders. It reads the current season and episode
 * numbers to decide the highlight, and on tap it hands the episode and every holder to
 * onEpisodeClick. One object serves many indices, so items and activeSeason must match the list
 * the index comes from.
 */
package com.miritro.app.ui.player

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Most constructor values are only forwarded unchanged to onEpisodeClick; only items,
 * activeSeason, the two number states and isBonusTab are read for drawing.
 */
class EpisodeItemContent(
    private val items: List<EpisodeItem>,
    private val activeSeason: SeasonItem,
    private val currentSeasonNumberState: MutableIntState,
    private val currentEpisodeNumberState: MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val currentEpisodeTitleState: MutableState<*>,
    private val pendingSeekPositionState: MutableLongState,
    private val currentQualitiesState: MutableState<*>,
    private val title: String,
    private val mediaItem: MediaItem,
    private val streamUrl: String,
    private val initialSeasonNumber: Int,
    private val context: Context,
    private val isResolvingStreamState: MutableState<*>,
    private val currentSeasonsState: MutableState<*>,
    private val canonicalPostUrlState: MutableState<*>,
    private val selectedQualityLabelState: MutableState<*>,
    private val currentStreamUrlState: MutableState<*>,
    private val streamResolutionErrorState: MutableState<*>,
    private val showEpisodeDrawerState: MutableState<*>,
    private val isBonusTab: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        // Both season and episode must match, so episode 3 of season 1 is not highlighted while
        // season 2 episode 3 plays; reading intValue here recomposes the row when either number
        // changes.
        val isSelected = activeSeason.seasonNumber == currentSeasonNumberState.intValue &&
            ep.episodeNumber == currentEpisodeNumberState.intValue

        // The prefix is added only when the title lacks one, ignoring case: in the bonus tab
        // "Making of" with number 2 becomes "Bonus 2: Making of", while "bonus reel" stays as it
        // is.
        val displayTitle = if (isBonusTab) {
            if (ep.title.startsWith("Bonus", true)) ep.title else "Bonus ${ep.episodeNumber}: ${ep.title}"
        } else {
            // "Episode 4" is kept as it is, but "Epilogue" as number 5 becomes "EP 5: Epilogue",
            // because the "EP " check needs the trailing space.
            if (ep.title.startsWith("Episode", true) || ep.title.startsWith("EP ", true)) ep.title else "EP ${ep.episodeNumber}: ${ep.title}"
        }

        // Modifier order matters: clip comes before background and clickable so the tint and
        // ripple stay inside the rounded shape, and padding comes last so the whole padded area is
        // tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) Color(0x33E50914) else Color.Transparent)
                .border(
                    width = if (isSelected) 1.dp else 0.dp,
                    color = if (isSelected) miritroRed else Color.Transparent,
                    shape = RoundedCornerShape(10.dp)
                )
                .clickable {
                    // Every tap, even on the row already selected, forwards the episode and all
                    // shared holders; the row keeps no state of its own, so the highlight changes
                    // only through those holders.
                    onEpisodeClick(
                        season = activeSeason,
                        episode = ep,
                        coroutineScope = coroutineScope,
                        currentSeasonNumberState = currentSeasonNumberState,
                        currentEpisodeNumberState = currentEpisodeNumberState,
                        currentEpisodeTitleState = currentEpisodeTitleState,
                        pendingSeekPositionState = pendingSeekPositionState,
                        currentQualitiesState = currentQualitiesState,
                        title = title,
                        mediaItem = mediaItem,
                        streamUrl = streamUrl,
                        initialSeasonNumber = initialSeasonNumber,
                        context = context,
                        isResolvingStreamState = isResolvingStreamState,
                        currentSeasonsState = currentSeasonsState,
                        canonicalPostUrlState = canonicalPostUrlState,
                        selectedQualityLabelState = selectedQualityLabelState,
                        currentStreamUrlState = currentStreamUrlState,
                        streamResolutionErrorState = streamResolutionErrorState,
                        showEpisodeDrawerState = showEpisodeDrawerState
                    )
                }
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title column the space the duration leaves, so long titles wrap
            // to two lines and ellipsize instead of pushing the duration off the row.
            Column(
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = displayTitle,
                    color = if (isSelected) miritroRed else textPrimary,
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                
                if (isSelected) {
                    Text(
                        text = "NOW PLAYING",
                        color = miritroRed,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            // The duration string is shown exactly as the episode holds it, with no formatting.
            Text(
                text = ep.duration,
                color = textSecondary,
                fontSize = 12.sp
            )
        }
        // The spacer sits after the Row in the item itself, putting 4dp between consecutive rows.
        Spacer(modifier = Modifier.height(4.dp))
    }
}
