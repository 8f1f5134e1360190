/*
 * Builds the play, watchlist and download buttons for a title's detail list, working through state
 * holders and callbacks owned by the caller. The play button works out a stream string and passes
 * it to onPlayClick. The watchlist button writes through UserRepository and flips isInWatchlist.
 * The download button fills the pending episode and season, then raises showQualitySheet.
 * isActuallySeries picks between the series and movie branches of the play and download actions.
 */
package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.MiritroRed

// Action buttons (play, watchlist, download) shown as one item of the detail list.
class DetailScreenItemContent(
    private val isActuallySeries: Boolean,
    private val selectedSeasonNumber: MutableIntState,
    private val cleanSeasons: State<List<SeasonItem>>,
    private val onPlayClick: (url: String, title: String?, seasonNum: Int, episodeNum: Int) -> Unit,
    private val currentItem: MutableState<MediaItem>,
    private val isInWatchlist: MutableState<Boolean>,
    private val context: Context,
    private val pendingDownloadEpisode: MutableState<EpisodeItem?>,
    private val pendingDownloadSeasonNum: MutableIntState,
    private val showQualitySheet: MutableState<Boolean>
) {
    /**
     * Calling the instance with a LazyItemScope draws a column of three full-width buttons, with a
     * 10dp spacer between each pair.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 10.dp)
        ) {
            // ── Primary CTA ───────────────────────────────────
            val onPlay = remember(isActuallySeries, selectedSeasonNumber, cleanSeasons, onPlayClick) {
                {
                    // The lambda is remembered against the state holders, not their values, so it
                    // reads selectedSeasonNumber, cleanSeasons and currentItem when the button is
                    // clicked and sees the current selection.
                    if (isActuallySeries) {
                        // ── TV / Series: auto-play first episode of selected season ──
                        val targetSeason = selectedSeasonNumber.intValue
                        // Finds the selected season by number. If no season matches, the first
                        // season is used, and if there are no seasons the chain yields null.
                        val seasonToPlay = cleanSeasons.value.firstOrNull { it.seasonNumber == targetSeason }
                            ?: cleanSeasons.value.firstOrNull()
                        // When there is no episode data, episode number 1 and the title "Episode
                        // 1" are used, so onPlayClick is still called.
                        val firstEp = seasonToPlay?.episodes?.firstOrNull()
                        val episodeNum = firstEp?.episodeNumber ?: 1
                        val epTitle = firstEp?.title ?: "Episode 1"
                        // Takes the stream URL of the first quality whose URL is not empty, or
                        // null if no quality has one.
                        val epQuality = firstEp
                            ?.qualities
                            ?.firstOrNull { it.streamUrl.isNotEmpty() }
                            ?.streamUrl
                        val finalStream = if (currentItem.value.targetUrl.startsWith("moviebox://")) {
                            // substringBefore returns the whole string when there is no question
                            // mark, so a target without a query still gets the se and ep
                            // parameters added.
                            val mediaId = currentItem.value.targetUrl.substringBefore("?")
                            "$mediaId?se=$targetSeason&ep=$episodeNum"
                        } else epQuality?.takeIf { it.isNotEmpty() }
                            ?: "${currentItem.value.title} S${targetSeason}E${episodeNum}"
                        onPlayClick(finalStream, epTitle, targetSeason, episodeNum)
                    } else {
                        // ── Movie: play directly ───────────────
                        val fullUrl = currentItem.value.targetUrl.takeIf { it.isNotEmpty() }
                            ?: currentItem.value.title
                        // A movie with an empty targetUrl falls back to its title. Season and
                        // episode are fixed at 1, and no episode title is passed.
                        onPlayClick(fullUrl, null, 1, 1)
                    }
                }
            }
            Button(
                onClick = onPlay,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = "WATCH NOW",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                )
            }
            // ── Watchlist toggle ──────────────────────────────
            Spacer(Modifier.height(10.dp))
            // The repository call and the local flag change together on each click. The flag then
            // sets the container color, border, icon, tint and label on the next recomposition.
            OutlinedButton(
                onClick = {
                    if (isInWatchlist.value) {
                        // Removal goes by id, while adding stores the whole MediaItem.
                        UserRepository.removeFromWatchlist(context, currentItem.value.id)
                        isInWatchlist.value = false
                    } else {
                        UserRepository.addToWatchlist(context, currentItem.value)
                        isInWatchlist.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                shape = RoundedCornerShape(23.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color(if (isInWatchlist.value) 4280422680L else 4279505950L)
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (isInWatchlist.value) MiritroRed else Color(4281216574L)
                )
            ) {
                Icon(
                    imageVector = if (isInWatchlist.value) Icons.Default.Check else Icons.Default.Add,
                    contentDescription = null,
                    tint = if (isInWatchlist.value) MiritroRed else Color.White,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = if (isInWatchlist.value) "IN MY LIST" else "MY LIST",
                    style = TextStyle(
                        color = if (isInWatchlist.value) MiritroRed else Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black
                    )
                )
            }
            // ── Download ──────────────────────────────────────
            Spacer(Modifier.height(10.dp))
            // Like onPlay, this is keyed on the holders, so the season selected at click time is
            // read.
            val onDownload = remember(isActuallySeries, selectedSeasonNumber, cleanSeasons) {
                {
                    if (isActuallySeries) {
                        val s = selectedSeasonNumber.intValue
                        // Uses the same fallback as the play action: the matching season, else the
                        // first season, else null.
                        val season = cleanSeasons.value.firstOrNull { it.seasonNumber == s }
                            ?: cleanSeasons.value.firstOrNull()
                        val firstEp = season
                            ?.episodes
                            ?.firstOrNull()
                        // Stores null when the season has no episodes or no season was found.
                        pendingDownloadEpisode.value = firstEp
                        pendingDownloadSeasonNum.intValue = s
                    } else {
                        // Because pendingDownloadEpisode is shared, setting it to null here
                        // replaces any episode left over from an earlier series selection.
                        pendingDownloadEpisode.value = null
                        pendingDownloadSeasonNum.intValue = 1
                    }
                    // The sheet flag is set last, so the pending episode and season are already
                    // written when showQualitySheet becomes true.
                    showQualitySheet.value = true
                }
            }
            Button(
                onClick = onDownload,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                shape = RoundedCornerShape(23.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(4279965990L)
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = Color(4281545028L)
                )
            ) {
                Icon(
                    imageVector = Icons.Default.Download,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(18.dp)
                )
                // For series the label says season, but the click stores only the season's first
                // episode as pending.
                Text(
                    text = if (isActuallySeries) "DOWNLOAD SEASON" else "DOWNLOAD",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.2.sp
                    )
                )
            }
        }
    }
}
