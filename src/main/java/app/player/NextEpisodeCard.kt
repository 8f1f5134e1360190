/*
 * Renders a fixed-width card offering the next episode, with a thumbnail, a season and episode
 * label, a primary play button and a secondary button whose text and action the caller supplies.
 * NextEpisodeCard picks the image from the item's still or a fallback URL and builds the label
 * from the item. When a CountdownState is passed, it swaps the play icon for CountdownRing.
 * CountdownRing draws a shrinking arc with the remaining seconds in its centre. Both clicks are
 * only forwarded to the caller's lambdas, and the card holds no state of its own.
 */
package app.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import playback.PlayerEpisodeItem
import app.theme.backgroundColor
import app.theme.surfaceColor
import app.icons.IconCatalog
import kotlin.math.max

/**
 * Draws a faint full circle as the track and a clockwise arc over it whose length is the share of
 * seconds left.
 */
@Composable
private fun CountdownRing(countdown: CountdownState) {
    // The fraction is remaining over total, with the divisor raised to at least 1 so a zero total
    // gives no division by zero; for example, 7 of 10 gives 0.7, which becomes a 252 degree sweep.
    // The one-second linear tween makes each per-second drop glide steadily instead of jumping.
    val progress by animateFloatAsState(
        targetValue = countdown.remainingSeconds.toFloat() / max(countdown.totalSeconds, 1),
        animationSpec = tween(durationMillis = 1000, easing = LinearEasing),
        label = "next-episode-countdown",
    )
    Box(modifier = Modifier.size(22.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // The arc box is the canvas shrunk by one stroke width and offset by half a stroke, so
            // the stroke's outer edge touches the canvas edge. At density 1, a 22 px canvas gives
            // a 2.4 px stroke, a 19.6 px box and a 9.8 px radius, and 9.8 + 1.2 = 11 px.
            val stroke = 2.4.dp.toPx()
            val halfStroke = stroke / 2f
            val arcSize = Size(size.width - stroke, size.height - stroke)
            // The circle is centred on the canvas by default and uses the same radius as the arc,
            // so the track and the arc overlap exactly.
            drawCircle(
                color = PlayerColors.primaryColor.copy(alpha = 0.2f),
                radius = arcSize.minDimension / 2f,
                style = Stroke(width = stroke),
            )
            // Starting at -90 degrees puts the arc's start at twelve o'clock; a progress of 0
            // draws nothing, and a progress of 1 draws a full ring.
            drawArc(
                color = backgroundColor,
                startAngle = -90f,
                sweepAngle = progress * 360f,
                useCenter = false,
                topLeft = Offset(halfStroke, halfStroke),
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
        // The number is drawn over the canvas because the Box centres both children.
        Text(
            text = countdown.remainingSeconds.toString(),
            color = PlayerColors.primaryColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
internal fun NextEpisodeCard(
    item: PlayerEpisodeItem?,
    fallbackImageUrl: String?,
    countdown: CountdownState?,
    secondaryLabel: String,
    onPlayNow: () -> Unit,
    onSecondary: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(14.dp)
    // A blank still URL counts as missing, so the fallback is tried next; if both are null or
    // blank, the placeholder icon is shown instead of an image.
    val imageUrl = item?.stillUrl?.takeIf { it.isNotBlank() }
        ?: fallbackImageUrl?.takeIf { it.isNotBlank() }
    // The shadow comes before the clip so it is drawn outside the rounded outline and not cut off.
    // The padding comes last, so it sits inside the border.
    Column(
        modifier = modifier
            .width(340.dp)
            .shadow(18.dp, shape)
            .clip(shape)
            .background(PlayerColors.secondaryColor.copy(alpha = 0.94f))
            .border(1.dp, Color.White.copy(alpha = 0.1f), shape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = "PRÓXIMO EPISÓDIO",
            color = surfaceColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.2.sp,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 104 by 58 dp frame with Crop scaling keeps the thumbnail the same size
            // whatever the image's proportions.
            Box(
                modifier = Modifier
                    .width(104.dp)
                    .height(58.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(PlayerColors.baseColor),
                contentAlignment = Alignment.Center,
            ) {
                if (imageUrl != null) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(imageUrl)
                            .crossfade(300)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector = IconCatalog.placeholderIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White.copy(alpha = 0.5f),
                    )
                }
            }
            // With season 2, episode 5 and a blank title, the label reads "T2:E5 · Episódio 5"; a
            // null item falls back to the generic "Próximo episódio".
            val label = item?.let {
                "T${it.seasonNumber}:E${it.episodeNumber} · " +
                    (it.title.takeIf(String::isNotBlank) ?: "Episódio ${it.episodeNumber}")
            } ?: "Próximo episódio"
            Text(
                text = label,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The weight lets the play button fill whatever width is left after the secondary
            // button is measured at its own text width.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .clickable(onClick = onPlayNow),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With an active countdown, the ring replaces the play icon, so the button shows
                // the seconds left before the next episode.
                if (countdown != null) CountdownRing(countdown = countdown)
                else Icon(
                    imageVector = IconCatalog.playIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = PlayerColors.primaryColor,
                )
                Text(
                    text = "Assistir agora",
                    color = PlayerColors.primaryColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The horizontal padding sits after the clickable modifier, so the touch area includes
            // the padded space around the label.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                    .clickable(onClick = onSecondary)
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = secondaryLabel,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}
