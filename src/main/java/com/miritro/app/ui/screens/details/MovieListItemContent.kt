/*
 * Draws one movie poster card per lazy-list index: the movie there supplies the title, poster,
 * year and age rating, plus a rating text from formatRating, and a click calls onNavigate with the
 * resolved movie id and "movie".
 */
package com.miritro.app.ui.screens.details

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.models.Movie
import components.formatRating
import components.posterCard
import content.resolveMovieId
import theme.ContentPalette

class MovieListItemContent(
    private val movies: List<Movie>,
    private val width: Float,
    private val onNavigate: (String, String) -> Unit,
) {
    @Composable
    fun renderMovieItem(scope: LazyItemScope, index: Int) {
        val movie = movies[index]
        // Every movie card gets the same fixed "Filme" label, which also picks the accent colour
        // from ContentPalette.
        val contentType = "Filme"
        // width is taken as dp, so 140f gives a card 140.dp wide; title text is fixed at 11.sp.
        posterCard(
            title = movie.displayTitle(),
            posterUrl = movie.displayPoster(),
            contentType = contentType,
            accentColor = ContentPalette.colorForContentType(contentType),
            releaseYear = movie.year,
            contentRating = movie.ageRating,
            rating = formatRating(movie.rating, movie.voteAverage),
            titleFontSize = 11.sp,
            modifier = Modifier.width(width.dp),
            onClick = { onNavigate(resolveMovieId(movie), "movie") },
        )
    }
}
