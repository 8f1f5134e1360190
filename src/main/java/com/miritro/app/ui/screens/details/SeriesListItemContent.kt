/*
 * Draws one series poster card per lazy-list index from the series there: its title, poster, year,
 * age rating and formatted rating. A click calls onNavigate with resolveSeriesId's id and
 * "series".
 */
package com.miritro.app.ui.screens.details

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.models.Series
import components.formatRating
import components.posterCard
import content.resolveSeriesId
import theme.ContentPalette

class SeriesListItemContent(
    private val seriesList: List<Series>,
    private val width: Float,
    private val onNavigate: (String, String) -> Unit,
) {
    @Composable
    fun renderSeriesItem(scope: LazyItemScope, index: Int) {
        val series = seriesList[index]
        // The label is not fixed: ContentPalette.contentTypeLabel chooses it from type,
        // contentType and kind, with true as its second argument, and the same label then sets the
        // card's accent colour.
        val contentType = ContentPalette.contentTypeLabel(arrayOf(series.type, series.contentType, series.kind), true)
        // width is read as dp, so 120f makes the card 120.dp wide; the title font stays at 11.sp.
        posterCard(
            title = series.displayTitle(),
            posterUrl = series.displayPoster(),
            contentType = contentType,
            accentColor = ContentPalette.colorForContentType(contentType),
            releaseYear = series.year,
            contentRating = series.ageRating,
            rating = formatRating(series.rating, series.voteAverage),
            titleFontSize = 11.sp,
            modifier = Modifier.width(width.dp),
            onClick = { onNavigate(resolveSeriesId(series), "series") },
        )
    }
}
