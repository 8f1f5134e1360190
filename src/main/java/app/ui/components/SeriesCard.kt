/*
 * Shows a series as a fixed-width poster card by mapping its display fields onto PosterCard. The
 * joined type label is used twice: as the card's type text and as the seed for the placeholder
 * brush.
 */
package app.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.miritro.app.models.Series
import content.resolveSeriesId
import theme.contentTypeLabel
import theme.labelHash

@Composable
fun SeriesCard(
    series: Series,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    cardWidth: Dp = 132.dp,
) {
    val type = joinedType(series)
    PosterCard(
        title = series.displayTitle(),
        posterUrl = series.displayPoster(),
        typeLabel = type,
        yearText = series.year,
        onClick = { onClick(resolveSeriesId(series)) },
        modifier = modifier.width(cardWidth),
        placeholderBrushSeed = hashTitle(type),
        ageRating = series.ageRating,
        overlay = {
            series.freshness?.let {
                freshnessBadge(it, Modifier.align(Alignment.b()))
            }
        },
        ratingText = formatRating(series.rating, series.voteAverage),
    )
}

/**
 * Passes the three type fields, in this order, to contentTypeLabel.
 */
private fun joinedType(series: Series): String {
    return contentTypeLabel(
        arrayOf(series.type, series.contentType, series.kind),
        true
    )
}

/**
 * Despite its parameter name, this is called with the type label, not the title.
 */
private fun hashTitle(title: String) = labelHash(title)
