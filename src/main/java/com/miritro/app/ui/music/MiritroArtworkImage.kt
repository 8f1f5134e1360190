/*
 * Shows a track's artwork, clipped to a given shape over a dark backdrop, with an optional
 * "playing" overlay and a small corner badge. The Box stacks its children in declaration order, so
 * the image is drawn first, the overlay covers it, and the badge sits on top of both. Coil loads
 * the image asynchronously and swaps in the placeholder drawable whenever the URL is blank or the
 * request fails.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.miritro.app.R
import com.miritro.app.ui.theme.MiritroRed

/**
 * The caller's modifier sets the size, and the image and overlay fill that area. Passing showBadge
 * = false leaves only the image and, when isPlaying is true, the overlay.
 */
@Composable
fun MiritroArtworkImage(
    artworkUrl: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
    scale: ContentScale = ContentScale.Crop,
    isPlaying: Boolean = false,
    placeholderRes: Int = R.drawable.miritro_music_art,
    showBadge: Boolean = true
) {
    // Clip comes before background, so the dark backdrop follows the shape's rounded corners and
    // shows while the image is still loading.
    Box(
        modifier = modifier
            .clip(shape)
            .background(Color(0xFF0F101A)),
        contentAlignment = Alignment.TopStart
    ) {
        // The request builder needs a Context, which is read from the composition rather than
        // passed in as a parameter.
        val context = LocalContext.current
        AsyncImage(
            // A blank URL loads the placeholder drawable directly
            model = ImageRequest.Builder(context)
                .data(if (artworkUrl.isBlank()) placeholderRes else artworkUrl)
                .crossfade(true)
                .error(placeholderRes)
                .fallback(placeholderRes)
                .build(),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = scale
        )

        // This layer uses fillMaxSize, so it tints the whole clipped artwork rather than only the
        // area behind the icon.
        if (isPlaying) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x88E50914)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.GraphicEq,
                    contentDescription = "Playing",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
        }

        if (showBadge) {
            // Modifier order matters here: the outer 3.dp padding insets the badge from the
            // corner, then clip, background and border shape the pill, and the inner padding
            // spaces the content away from the border.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(3.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xCC0A0A10))
                    .border(
                        width = 0.6.dp,
                        brush = Brush.horizontalGradient(
                            listOf(MiritroRed, Color(0xFFFF3366))
                        ),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 1.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // A 4.dp dot in the accent color sits before the label, with 2.dp between them
                    // from spacedBy.
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(MiritroRed, CircleShape)
                    )
                    // The label is fixed text in a small bold font, so the badge stays compact on
                    // small thumbnails.
                    Text(
                        text = "CV",
                        color = Color.White,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.5.sp
                    )
                }
            }
        }
    }
}
