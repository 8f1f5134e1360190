/*
 * Emits the romance section within a lazy list item: a spaced header, then romanceMovies passed to
 * TrendingNowRow, which receives onMediaSelected for item picks.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miritro.app.data.model.MediaItem

@Composable
internal fun LazyItemScope.RomanceMoviesSection(
    romanceMovies: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    // As a LazyItemScope extension, this can only be called where a lazy item scope is the
    // receiver.
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("❤️ Romance & Emotional Hits") {
        onNavigateExploreWithFilter("Romance", "❤️ Romance & Emotional Hits")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(romanceMovies, onMediaSelected)
}
