/*
 * Renders one season row of a lazy list through seasonListCard, flagging the row whose
 * seasonNumber equals selectedSeasonNumber; a click reports that season number.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.Season

class SeasonListItemContent(
    private val seasons: List<Season>,
    private val label: String,
    private val selectedSeasonNumber: Int,
    private val onSeasonSelected: (Int) -> Unit,
) {
    @Composable
    fun renderSeasonItem(scope: LazyItemScope, index: Int) {
        val season = seasons[index]
        // The match is on seasonNumber, so if season numbers start at 1, index 0 is selected when
        // selectedSeasonNumber is 1.
        val selected = season.seasonNumber == selectedSeasonNumber
        seasonListCard(
            label = label,
            season = season,
            isSelected = selected,
            onClick = { onSeasonSelected(season.seasonNumber) },
        )
    }
}
