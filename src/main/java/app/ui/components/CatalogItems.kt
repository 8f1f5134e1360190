/*
 * Defines the Compose pieces for one catalog entry: an age-rating badge, a star-rating badge, a
 * novelty badge, and a full row called CatalogFichaRow that combines them with a poster thumbnail
 * and text. Two plain formatters turn view counts and scores into display strings. The row builds
 * its metadata strings first and then emits each line or badge only when it has content, so
 * missing fields leave no empty rows or stray separators. The badge colours come from
 * ageRatingColor, and contrastColor picks the text colour from that same background.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.miritro.app.models.Freshness
import icons.AppIcons
import theme.AppPalette
import app.theme.SizeTokens
import java.util.Locale

/** Cor do texto sobre o fundo da classificação etária. */
private fun contrastColor(color: Color): Color =
    if (color == AppPalette.seriesValue()) Color(0xFF141414) else Color.White

/**
 * Returns null for null or counts under 1000, so callers can hide the text. Millions keep one
 * decimal with a comma separator and drop a trailing ",0". For example, 2_500_000 gives "2,5 mi
 * views" and 3_000_000 gives "3 mi views". Thousands use integer division, which truncates, so
 * 1_999 gives "1 mil views" and 999_999 gives "999 mil views".
 */
fun formatViews(views: Int?): String? {
    if (views == null || views < 1000) return null
    return when {
        views >= 1_000_000 -> {
            val m = views / 1_000_000.0
            // String.format here uses the default locale, which may already print a comma. The
            // replace on the next line makes a dot-separated result match, so ",0" can be stripped
            // either way.
            val f = String.format("%.1f", m)
            val clean = f.replace('.', ',').removeSuffix(",0")
            "$clean mi views"
        }
        views >= 1_000 -> {
            val k = views / 1000
            "$k mil views"
        }
        else -> "$views views"
    }
}

/** Cor de fundo da classificação etária indicativa. */
private fun ageRatingColor(rating: String?): Color? = when (rating?.trim()?.uppercase()) {
    "L", "LIVRE" -> AppPalette.heroColorValue()
    "10" -> AppPalette.ratingValue()
    "12" -> AppPalette.seriesValue()
    "14" -> AppPalette.movieValue()
    "16" -> AppPalette.pressedColorValue()
    "18" -> AppPalette.selectedColorValue()
    else -> null
}

/**
 * Draws nothing unless the rating matches one of the recognised values in ageRatingColor. The
 * large flag sizes the badge for the row title, and the default is the compact size.
 */
@Composable
fun AgeRatingBadge(
    rating: String?,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    // ageRatingColor returns null for a null or unknown rating, so past this line rating is
    // non-null and the !! below cannot throw.
    val bg = ageRatingColor(rating) ?: return
    // "LIVRE" is collapsed to "L". That way the visible text and the description below both use
    // one form, and "Livre", "livre" and "L" all look the same.
    val label = rating!!.trim().uppercase().let { if (it == "LIVRE") "L" else it }
    // The screen-reader text replaces the short label. For example, "16" is read as "Não
    // recomendado para menores de 16 anos".
    val description = if (label == "L") {
        "Livre para todos os públicos"
    } else {
        "Não recomendado para menores de $label anos"
    }
    // The height is fixed while only a minimum width is set, so "L" still gets a square-ish box
    // and longer labels such as "18" widen it.
    Box(
        modifier = modifier
            .semantics { contentDescription = description }
            .defaultMinSize(minWidth = if (large) 23.dp else 18.dp)
            .height(if (large) 19.dp else 15.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(bg)
            .then(
                // Contorno claro só no fundo da classificação 18
                if (bg == AppPalette.selectedColorValue()) {
                    Modifier.border(1.dp, Color.White.copy(alpha = 0.55f), RoundedCornerShape(3.dp))
                } else {
                    Modifier
                }
            )
            .padding(horizontal = 3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The text colour follows the background through contrastColor: dark text on the "12"
        // colour and white on every other colour.
        Text(
            text = label,
            color = contrastColor(bg),
            fontSize = if (large) 11.sp else 9.5.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = if (large) 12.sp else 10.sp,
            maxLines = 1,
        )
    }
}

/** Estrela de avaliação — distinta da classificação etária indicativa. */
@Composable
fun CatalogRatingBadge(
    rating: String?,
    modifier: Modifier = Modifier,
) {
    // A null or blank rating renders nothing. The text is trimmed before display.
    val text = rating?.trim()?.takeIf { it.isNotBlank() } ?: return
    // A comma decimal is shown with a dot, so "7,5" appears as "7.5". The text is not otherwise
    // parsed or validated.
    val normalized = text.replace(',', '.')
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(AppPalette.ratingBadgeBackground().copy(alpha = 0.88f))
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.1f),
                shape = RoundedCornerShape(4.dp),
            )
            .padding(start = 4.dp, top = 2.dp, end = 5.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The star is decorative, with a null description, so accessibility reads only the number
        // beside it.
        Icon(
            imageVector = AppIcons.Star,
            contentDescription = null,
            modifier = Modifier.size(9.dp),
            tint = AppPalette.starColor(),
        )
        // Font padding is turned off and the line height is trimmed at both ends, which keeps the
        // 9sp digits vertically centred with the 9dp star inside the 2dp vertical padding.
        Text(
            text = normalized,
            color = AppPalette.starColor(),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 10.sp,
            maxLines = 1,
            style = LocalTextStyle.current.copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            ),
        )
    }
}

/**
 * A blank label renders nothing. With strong, the badge uses the chip background and the strong
 * text colour; without it, the divider colour and the normal novelty text colour.
 */
@Composable
fun PosterNoveltyBadge(
    label: String,
    modifier: Modifier = Modifier,
    strong: Boolean = true,
) {
    if (label.isBlank()) return
    val bg = if (strong) AppPalette.chipColor() else AppPalette.dividerColor()
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(3.dp))
            .background(bg)
            .padding(horizontal = 5.dp, vertical = 2.5.dp),
    ) {
        Text(
            text = label,
            color = if (strong) AppPalette.noveltyStrongTextColor() else AppPalette.noveltyTextColor(),
            fontSize = 8.5.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.sp,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * A non-blank rating string wins and is returned trimmed. Otherwise a finite positive score is
 * printed with one decimal in Locale.US, so 8.46 gives "8.5". Zero, negative, NaN or infinite
 * scores with no rating give null.
 */
fun formatRating(rating: String?, score: Double?): String? {
    rating?.trim()?.takeIf { it.isNotBlank() }?.let { return it }
    if (score != null && score.isFinite() && score > 0) return String.format(Locale.US, "%.1f", score)
    return null
}

/** Ficha de catálogo em linha: miniatura, título, metadados e selos. */
@Composable
fun CatalogFichaRow(
    title: String,
    subtitle: String?,
    label: String,
    age: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = AppPalette.textSecondaryColor(),
    ageRating: String? = null,
    freshness: Freshness? = null,
    ratingScore: Double? = null,
    voteCount: Int? = null,
    runtimeLabel: String? = null,
    runtimeMinutes: Int? = null,
    isInCollection: Boolean = false,
    releaseTag: String? = null,
) {
    // A blank freshness label counts as absent, so it neither shows a badge nor opens the badge
    // row.
    val freshnessLbl = freshness?.label?.takeIf { it.isNotBlank() }
    // One sentence is built for screen readers, such as "Duna, filme, 2021, classificação 14" for
    // title "Duna", label "FILME", age "2021" and rating "14".
    val a11y = buildString {
        append(title)
        if (label.isNotBlank()) append(", ").append(label.lowercase())
        if (!age.isNullOrBlank()) append(", ").append(age)
        ageRating?.let { append(", classificação ").append(it) }
    }
    // Descendants are merged under the single a11y description, so the row is announced as one
    // clickable item instead of separate texts.
    PressableScale(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = a11y },
    ) {
        // The column stacks the content row and the 1dp divider below it, so every entry ends with
        // its own separator.
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Miniatura do pôster
                Box(
                    modifier = Modifier
                        .width(58.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(AppPalette.posterPlaceholderColor()),
                ) {
                    // The image model is subtitle. Until it loads, or if it is null, only the
                    // placeholder background of the 58dp 2:3 box shows.
                    AsyncImage(
                        model = subtitle,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The spacing token separates the thumbnail from the text column, which takes all
                // remaining width through weight(1f) on the next line.
                Spacer(modifier = Modifier.width(SizeTokens.rowSpacing))
                Column(modifier = Modifier.weight(1f)) {
                    // Título e classificação etária
                    Row {
                        // The weight lets the title use the width left beside the age badge,
                        // wrapping to two lines before ellipsizing, so the badge stays at the
                        // right edge.
                        Text(
                            text = title,
                            modifier = Modifier.weight(1f),
                            color = AppPalette.textPrimaryColor(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        // This returns early and takes no space when ageRating is null or
                        // unrecognised.
                        AgeRatingBadge(
                            rating = ageRating,
                            modifier = Modifier.padding(start = SizeTokens.titleBadgeGap, top = 1.dp),
                            large = true,
                        )
                    }

                    // Tipo · ano · duração
                    val meta = buildString {
                        // The meta line is age, then runtime. The " · " separator is added only
                        // when age text came first.
                        if (!age.isNullOrBlank()) append(age)
                        runtimeMinutes?.takeIf { it > 0 }?.let { minutes ->
                            if (isNotEmpty()) append(" · ")
                            // Minutes of 60 or more split into hours and remainder: 135 gives "2h
                            // 15min", 120 gives "2h 0min" and 45 gives "45min". Zero or negative
                            // runtimes are skipped.
                            append(if (minutes >= 60) "${minutes / 60}h ${minutes % 60}min" else "${minutes}min")
                        }
                    }
                    // The type and meta row is emitted only if either part has text, so no empty
                    // padded row appears.
                    if (label.isNotBlank() || meta.isNotEmpty()) {
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (label.isNotBlank()) {
                                // The label is lower-cased and then capitalised, so "FILME" shows
                                // as "Filme".
                                val typeLabel = label.lowercase().replaceFirstChar { it.titlecaseChar() }
                                Text(
                                    text = typeLabel,
                                    color = AppPalette.textSecondaryColor(),
                                    fontSize = 10.5.sp,
                                    fontWeight = FontWeight.Medium,
                                    letterSpacing = 0.4.sp,
                                    lineHeight = 14.sp,
                                    maxLines = 1,
                                )
                            }
                            if (meta.isNotEmpty()) {
                                // The separator prefix is added only when the type label precedes
                                // the meta text.
                                Text(
                                    text = if (label.isNotBlank()) " · $meta" else meta,
                                    color = AppPalette.textSecondaryColor(),
                                    fontSize = 11.sp,
                                    lineHeight = 14.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }

                    // Nota · texto auxiliar · visualizações
                    val hasScore = ratingScore != null && ratingScore > 0.0
                    // Views come from voteCount and are null below 1000, so small counts are
                    // hidden like a missing value.
                    val views = formatViews(voteCount)
                    // The row appears only when at least one of score, runtimeLabel or views is
                    // present.
                    if (hasScore || !runtimeLabel.isNullOrBlank() || views != null) {
                        Row(
                            modifier = Modifier.padding(top = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (hasScore) {
                                // hasScore already checks for a positive value. Formatting uses
                                // Locale.US for a dot decimal, so 8.46 gives "★ 8.5".
                                Text(
                                    text = "★ " + String.format(Locale.US, "%.1f", ratingScore),
                                    color = AppPalette.starColor(),
                                    fontSize = 11.5.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 14.sp,
                                    maxLines = 1,
                                )
                            }
                            if (!runtimeLabel.isNullOrBlank()) {
                                // weight with fill = false lets this label shrink and ellipsize
                                // when space runs out, leaving room for the views text after it
                                // without stretching when short.
                                Text(
                                    text = if (hasScore) " · $runtimeLabel" else runtimeLabel,
                                    modifier = Modifier.weight(1f, fill = false),
                                    color = AppPalette.textSecondaryColor(),
                                    fontSize = 11.5.sp,
                                    lineHeight = 14.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                            if (views != null) {
                                // The " · " prefix is added unless views is the first item in the
                                // row.
                                Text(
                                    text = if (!hasScore && runtimeLabel.isNullOrBlank()) views else " · $views",
                                    color = AppPalette.textSecondaryColor(),
                                    fontSize = 11.5.sp,
                                    lineHeight = 14.sp,
                                    maxLines = 1,
                                )
                            }
                        }
                    }

                    // A blank releaseTag is skipped. The text may wrap to three lines.
                    releaseTag?.takeIf { it.isNotBlank() }?.let { text ->
                        Text(
                            text = text,
                            modifier = Modifier.padding(top = 5.dp),
                            color = AppPalette.textSecondaryColor(),
                            fontSize = 11.sp,
                            lineHeight = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                        )
                    }

                    // Selos: novidade e CAM
                    if (freshnessLbl != null || isInCollection) {
                        // The badge row exists only when there is a freshness label or the
                        // collection flag is set.
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(SizeTokens.badgeSpacing),
                        ) {
                            // This uses the strong novelty style by default.
                            freshnessLbl?.let { PosterNoveltyBadge(label = it) }
                            if (isInCollection) {
                                // The collection badge uses one fixed amber colour, at 16% for the
                                // fill, 45% for the border and full strength for the text.
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(3.dp))
                                        .background(Color(0xFFE0A33A).copy(alpha = 0.16f))
                                        .border(
                                            width = 1.dp,
                                            color = Color(0xFFE0A33A).copy(alpha = 0.45f),
                                            shape = RoundedCornerShape(3.dp),
                                        )
                                        .padding(horizontal = 5.dp, vertical = 2.5.dp),
                                ) {
                                    Text(
                                        text = "CAM",
                                        color = Color(0xFFE0A33A),
                                        fontSize = 8.5.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        letterSpacing = 0.4.sp,
                                        lineHeight = 10.sp,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Divisória inferior
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.White.copy(alpha = 0.07f)),
            )
        }
    }
}
