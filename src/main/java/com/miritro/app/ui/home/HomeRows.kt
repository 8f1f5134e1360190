/*
 * Draws the home screen's horizontal rows: trending posters, a ranked top ten, genre tiles, live
 * matches and continue-watching cards. Each row is a LazyRow with 16 dp side padding. It takes a
 * list and one callback, and calls the callback with the tapped element. None of the rows keeps
 * state. The trending and top ten rows share PosterCard, so its fixed size sets the look of both.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.ContinueWatchingItem
import com.miritro.app.data.model.GenreItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/** A poster with its title under it. */
@Composable
private fun PosterCard(item: MediaItem, onClick: () -> Unit) {
    // A fixed 118 dp width and 170 dp image keep every poster the same size whatever the title
    // length; the title wraps to at most two lines.
    Column(modifier = Modifier.width(118.dp).clickable(onClick = onClick)) {
        AsyncImage(
            model = item.posterUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(10.dp)).background(CinemaSurfaceElevated)
        )
        Spacer(Modifier.height(6.dp))
        Text(item.title, color = TextPrimary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun TrendingNowRow(items: List<MediaItem>, onMediaSelected: (MediaItem) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
        // Shows every item of the list in order and passes the whole item to the callback.
        items(items) { item -> PosterCard(item) { onMediaSelected(item) } }
    }
}

/** The first ten, each with its rank beside the poster. */
@Composable
fun Top10RankedRow(list: List<MediaItem>, onMediaSelected: (MediaItem) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
        // Takes only the first ten items. The rank is the index plus one, so the list's first item
        // shows 1.
        itemsIndexed(list.take(10)) { index, item ->
            Row(verticalAlignment = Alignment.Bottom) {
                Text("${index + 1}", color = MiritroRed, fontSize = 56.sp, fontWeight = FontWeight.Black)
                PosterCard(item) { onMediaSelected(item) }
            }
        }
    }
}

@Composable
fun PopularGenresRow(genres: List<GenreItem>, onGenreSelected: (GenreItem) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)) {
        items(genres) { genre ->
            Box(
                modifier = Modifier
                    .size(width = 120.dp, height = 64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Brush.linearGradient(genre.gradientColors))
                    .clickable { onGenreSelected(genre) },
                contentAlignment = Alignment.Center
            ) {
                // The emoji and name sit on one line, centred in the tile.
                Text("${genre.iconEmoji} ${genre.name}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }
        }
    }
}

@Composable
fun LiveSportsHomeRow(matches: List<SportMatchItem>, onPlayMatch: (SportMatchItem) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
        // The whole card, with its status, title and tournament, is one click target that plays
        // the match.
        items(matches) { match ->
            Column(
                modifier = Modifier
                    .width(220.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(CinemaSurface)
                    .clickable { onPlayMatch(match) }
                    .padding(12.dp)
            ) {
                Text(match.status, color = MiritroRed, fontSize = 11.sp, fontWeight = FontWeight.Black)
                Text(match.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(match.tournament, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
fun ContinueWatchingRow(items: List<ContinueWatchingItem>, onResumePlay: (ContinueWatchingItem) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
        items(items) { item ->
            Column(modifier = Modifier.width(200.dp).clickable(onClick = ContinueWatchingResumeAction(onResumePlay, item))) {
                // The progress bar is laid over the bottom edge of the backdrop inside this box.
                Box(modifier = Modifier.fillMaxWidth().height(112.dp).clip(RoundedCornerShape(10.dp)).background(CinemaSurfaceElevated)) {
                    AsyncImage(model = item.backdropUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                    // Its fraction comes from ContinueWatchingProgress for this item.
                    LinearProgressIndicator(
                        progress = ContinueWatchingProgress(item),
                        color = MiritroRed,
                        modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(item.title, color = TextPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The episode info keeps to one line under the one-line title.
                Text(item.episodeInfo, color = TextSecondary, fontSize = 11.sp, maxLines = 1)
            }
        }
    }
}
