/*
 * Connects the hero carousel at the top of the home list to the screen's callbacks and its shared
 * watchlist. The watchlist check and toggle read and write watchlistIds directly, so other code
 * holding that list sees each change. Play and select both resolve a banner to a MediaItem first:
 * the banner's own item, or else the first catalog entry whose title matches ignoring case.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.HeroBannerItem
import com.miritro.app.data.model.MediaItem

internal class HeroCarouselItem(
    private val heroBanners: List<HeroBannerItem>,
    private val pagerState: PagerState,
    private val onPlayDirect: (String, String, MediaItem?) -> Unit,
    private val onMediaSelected: (MediaItem) -> Unit,
    private val watchlistIds: SnapshotStateList<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(10.dp))
        // Remembered with no keys, so the lambda built on first composition, holding this
        // watchlistIds list, is kept.
        val isInWatchlist = remember {
            { id: String -> watchlistIds.contains(id) }
        }
        // Toggling flips membership: with ids ["a"], toggling "a" leaves [] and toggling "b" gives
        // ["a", "b"]. The contains check keeps this path from adding an id twice.
        val onToggleWatchlist = remember<(String) -> Unit> {
            { id: String ->
                if (watchlistIds.contains(id)) watchlistIds.remove(id) else watchlistIds.add(id)
            }
        }
        val onPlay = remember(onPlayDirect) {
            { banner: HeroBannerItem ->
                // Fall back to a catalog entry with the same title
                val matchingMedia =
                    banner.mediaItem ?:
                    MiritroCatalog.allCatalog.firstOrNull { it.title.equals(banner.title, ignoreCase = true) }
                // A resolved item with a non-blank targetUrl wins. If nothing matched, or its
                // targetUrl is blank, the banner's own streamUrl is played instead.
                val targetUrl = matchingMedia?.targetUrl?.takeIf { it.isNotBlank() } ?: banner.streamUrl
                onPlayDirect(targetUrl, banner.title, matchingMedia)
            }
        }
        // Keyed on onPlayDirect as well, since the fallback branch calls it.
        val onSelect = remember(onMediaSelected, onPlayDirect) {
            { banner: HeroBannerItem ->
                val matchingMedia =
                    banner.mediaItem ?:
                    MiritroCatalog.allCatalog.firstOrNull { it.title.equals(banner.title, ignoreCase = true) }
                // With no matching item there is nothing to open details for, so the banner's
                // stream is played directly with null media.
                if (matchingMedia != null) {
                    onMediaSelected(matchingMedia)
                } else {
                    onPlayDirect(banner.streamUrl, banner.title, null)
                }
            }
        }
        HeroCarouselSection(
            banners = heroBanners,
            pagerState = pagerState,
            isInWatchlist = isInWatchlist,
            onToggleWatchlist = onToggleWatchlist,
            onPlay = onPlay,
            onSelect = onSelect
        )
    }
}
