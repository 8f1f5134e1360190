/*
 * Draws one Top 10 row item: a large outlined rank number painted on a Canvas, a poster placed
 * over it at the right edge, and a title plus metadata line beneath. A TMDB lookup is only
 * requested when the movie lacks an age rating or any score. Its age rating and vote average then
 * fill gaps, but the movie's own values always take priority. The whole card is one clickable
 * element that reports the resolved movie id.
 */
package app.ui.components

import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.content.movieContentType
import app.content.resolveMovieId
import app.metadata.tmdb.TmdbLookupKey
import app.metadata.tmdb.rememberPosterModel
import app.theme.MiritroPalette
import app.theme.Spacing
import coil3.compose.AsyncImage
import com.miritro.app.models.Movie

/**
 * Created once on first use and shared by every card's Paint.
 */
private val boldTypeface by lazy {
    Typeface.create("sans-serif", Typeface.BOLD)
}

/**
 * The poster keeps a 2:3 ratio, 97dp by 146dp. The 40dp label height widens the card so the rank
 * number shows to the left of the poster.
 */
private val posterWidth = 97.dp
private val cardHeight = 146.dp
private val labelHeight = 40.dp

/**
 * Card Top 10: o número grande é desenhado em Canvas atrás do poster; título e metadados
 * ficam abaixo do poster.
 */
@Composable
fun Top10Card(
    movie: Movie,
    rank: Int,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val sm = Spacing.small
    // Types other than "movie" are looked up as series.
    val fallbackKey = TmdbLookupKey(
        isMovie = movie.movieContentType() == "movie",
        tmdbId = movie.tmdbId
    )
    // Fallback is needed when the age rating is missing, or when there is neither a rating string
    // nor a vote average.
    val needsRatingFallback = movie.ageRating == null || (movie.rating.isNullOrBlank() && movie.voteAverage == null)
    val fallback = rememberTmdbFallback(fallbackKey, needsRatingFallback)
    val ageRating = movie.ageRating ?: fallback?.ageRating
    // Card width is 97 + 40 = 137dp, or 175dp for rank 10 so both digits fit beside the poster.
    PressableScale(
        onClick = { onClick(movie.resolveMovieId()) },
        modifier = modifier
            .width(posterWidth + labelHeight + if (rank == 10) 38.dp else 0.dp)
            .height(206.dp)
            .semantics(mergeDescendants = false) {
                // The Canvas clears its own semantics, so screen readers read the rank only from
                // this description.
                contentDescription = "Top 10, posição $rank, ${movie.displayTitle()}"
            }
    ) {
        val normalizedType = MiritroPalette.contentTypeLabel(
            movie.type,
            movie.contentType,
            movie.kind
        ).lowercase()
        // Capitalizes only the first letter, for example "movie" becomes "Movie".
        val typeLabelStr = if (normalizedType.isNotEmpty()) {
            normalizedType.replaceFirstChar { it.titlecase() }
        } else ""
        // With the type "Movie" and the year "2021", this yields "Movie · 2021". A blank year is
        // dropped, leaving just the type.
        val metadataLabel = listOfNotNull(
            typeLabelStr,
            movie.year?.ifBlank { null }
        ).joinToString(" · ")
        // Remembered so each draw reuses one Paint. A textScaleX of 0.72 narrows the glyphs
        // horizontally.
        val nativeBoldPaint = remember {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textScaleX = 0.72f
                typeface = boldTypeface
            }
        }
        // Número atrás do poster — pintado antes da imagem
        Canvas(
            modifier = Modifier.fillMaxWidth().height(cardHeight).clearAndSetSemantics {},
            onDraw = {
                val textSize =
                    if (rank == 10) {
                        // 118dp for rank 10 versus 132dp for single digits. The number is stroked
                        // light, then filled dark, at the same baseline 12dp above the canvas
                        // bottom, so the fill covers the stroke's inner half and leaves an
                        // outline.
                        118.dp.toPx()
                    } else {
                        132.dp.toPx()
                    }
                nativeBoldPaint.textSize = textSize
                nativeBoldPaint.strokeWidth = 1.5.dp.toPx()
                val y = size.height - 12.dp.toPx()
                val x = 0f
                nativeBoldPaint.style = Paint.Style.STROKE
                nativeBoldPaint.color = AndroidColor.rgb(197, 199, 206)
                drawContext.canvas.nativeCanvas.drawText(rank.toString(), x, y, nativeBoldPaint)
                nativeBoldPaint.style = Paint.Style.FILL
                nativeBoldPaint.color = AndroidColor.rgb(32, 33, 36)
                drawContext.canvas.nativeCanvas.drawText(rank.toString(), x, y, nativeBoldPaint)
            }
        )
        // Aligned to the top end, so the poster covers the right side of the number while the left
        // side stays visible.
        Box(
            modifier = Modifier
                .width(posterWidth)
                .height(cardHeight)
                .align(Alignment.TopEnd)
                .shadow(4.dp, sm)
                .clip(sm)
                .background(MiritroPalette.PosterBackground)
        ) {
            // 2f / 3f matches the 97 by 146 poster box, and Crop fills it without letterboxing.
            AsyncImage(
                model = rememberPosterModel(movie.displayPoster(), 2f / 3f),
                contentDescription = movie.displayTitle(),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The movie's own vote average is preferred, and the fallback is used only when it is
            // null.
            ratingPill(
                rating = formatRating(movie.rating, movie.voteAverage ?: fallback?.voteAverage),
                modifier = Modifier.align(Alignment.TopEnd).padding(5.dp)
            )
            val freshness = movie.freshness
            // Shown only when the movie carries a freshness value.
            if (freshness != null) {
                freshnessBadge(freshness, modifier = Modifier.align(Alignment.BottomCenter))
            }
        }
        // The top padding of 146 + 8 = 154dp places the title block just below the poster, in the
        // same right-aligned 97dp column.
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(posterWidth)
                .padding(top = cardHeight + 8.dp)
        ) {
            Text(
                text = movie.displayTitle(),
                color = MiritroPalette.TextPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Row(
                modifier = Modifier.fillMaxWidth().height(16.dp).padding(top = 1.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the metadata ellipsize while the age badge keeps its width at
                // the end of the row.
                Text(
                    text = metadataLabel,
                    modifier = Modifier.weight(1f),
                    color = MiritroPalette.Secondary,
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                ageRatingBadge(ageRating, modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}
