/*
 * Builds the genre section of the home list: a 26 dp gap, a header whose view-all action opens
 * explore with filter "All", a 12 dp gap, then PopularGenresRow. Both the header and each genre
 * tap go through the one onNavigateExploreWithFilter callback.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miritro.app.data.model.GenreItem

internal class GenresSectionItem(
    private val onNavigateExploreWithFilter: (String, String) -> Unit,
    private val genres: List<GenreItem>
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(26.dp))
        val onClick = remember(onNavigateExploreWithFilter) {
            { onNavigateExploreWithFilter("All", "Popular Genres") }
        }
        // The explore title passed above is "Popular Genres", without the emoji shown in this
        // header.
        SectionHeaderRow(title = "✨ Popular Genres", onViewAllClick = onClick)
        Spacer(modifier = Modifier.height(12.dp))
        // A genre named "Action" navigates with filter "Action" and title "Action Movies & Web
        // Series". The lambda is rebuilt only when the navigation callback changes.
        val onGenreSelected = remember(onNavigateExploreWithFilter) {
            { g: GenreItem -> onNavigateExploreWithFilter(g.name, "${g.name} Movies & Web Series") }
        }
        PopularGenresRow(genres = genres, onGenreSelected = onGenreSelected)
    }
}
