/*
 * Renders one season cell of a lazy grid through seasonGridCard, marking it selected when its
 * seasonNumber matches selectedSeasonNumber and passing that number to onSeasonSelected on click.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.Season

class SeasonGridItemContent(
    private val seasons: List<Season>,
    private val label: String,
    private val selectedSeasonNumber: Int,
    private val onSeasonSelected: (Int) -> Unit,
) {
    @Composable
    fun renderSeasonGridItem(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val season = seasons[index]
        // Selection compares season numbers, not indexes: with selectedSeasonNumber 2, whichever
        // grid index holds season number 2 is shown as selected.
        val selected = season.seasonNumber == selectedSeasonNumber
        seasonGridCard(
            label = label,
            season = season,
            isSelected = selected,
            onClick = { onSeasonSelected(season.seasonNumber) },
        )
    }
}
