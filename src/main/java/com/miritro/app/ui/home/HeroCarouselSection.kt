/*
 * Shows the hero banners as a full-width horizontal pager, one rounded card per page, each with a
 * backdrop, title, metadata, tagline and two buttons. The caller supplies the pager state and
 * answers whether a banner id is in the watchlist. It also receives the card tap, Play and My List
 * actions, and this code keeps no state of its own. Because isInWatchlist is asked during
 * composition, the Check or Add icon is only as current as the last recomposition.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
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
import com.miritro.app.data.model.HeroBannerItem
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

/** The banners' pager: a tap opens the banner, Play plays it, My List toggles its id. */
@Composable
fun HeroCarouselSection(
    banners: List<HeroBannerItem>,
    pagerState: PagerState,
    isInWatchlist: (String) -> Boolean,
    onToggleWatchlist: (String) -> Unit,
    onPlay: (HeroBannerItem) -> Unit,
    onSelect: (HeroBannerItem) -> Unit
) {
    // A fixed 420 dp pager; the page count comes from pagerState, not from banners.
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(420.dp)) { page ->
        val banner = banners.getOrNull(page) ?: return@HorizontalPager
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(CinemaSurfaceElevated)
                .clickable { onSelect(banner) }
        ) {
            // The poster stands in when the backdrop is blank.
            AsyncImage(model = banner.backdropUrl.ifBlank { banner.posterUrl }, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // Fades to near-opaque black at the bottom so the white text over the image stays
            // readable.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6000000)))))
            Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                Text(banner.title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Blank fields are skipped: year "2023", a blank genre and duration "1h 50m" read
                // "2023 • 1h 50m".
                Text(listOf(banner.year, banner.genre, banner.duration).filter { it.isNotBlank() }.joinToString(" • "), color = TextSecondary, fontSize = 12.sp)
                if (banner.tagline.isNotBlank()) Text(banner.tagline, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(10.dp))
                Row {
                    Button(onClick = { onPlay(banner) }, colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        Text("Play")
                    }
                    Spacer(Modifier.width(10.dp))
                    // Asked on every composition of the page. A toggle changes the icon only once
                    // the caller's answer changes and this page recomposes.
                    val inList = isInWatchlist(banner.id)
                    // Sends only the banner's id, not the banner.
                    OutlinedButton(onClick = { onToggleWatchlist(banner.id) }) {
                        Icon(if (inList) Icons.Filled.Check else Icons.Filled.Add, contentDescription = null, tint = Color.White)
                        Text("My List", color = Color.White)
                    }
                }
            }
        }
    }
}
