/*
 * Shows a remote image in a full-width, rounded box whose height follows the image's aspect ratio,
 * kept between minHeight and maxHeight. Coil's painter loads mediaUrl, and its current state
 * decides both the ratio used for sizing and whether a spinner is drawn over the image.
 * BoxWithConstraints supplies the available width, which is divided by the ratio to get a height.
 * That height is then clamped, and the image is cropped to fill the box.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import app.theme.MiritroPalette

@Composable
fun CommunityMediaView(
    mediaUrl: Any?,
    modifier: Modifier = Modifier,
    minHeight: Dp = 150.dp,
    maxHeight: Dp = 340.dp,
    cornerRadius: Dp = 14.dp
) {
    val painter = rememberAsyncImagePainter(mediaUrl)

    // Reading the painter state during composition means the ratio and spinner are recomputed when
    // loading moves from Loading to Success or Error.
    val imageState = painter.state
    // Aspect ratio of the loaded image, clamped; 16:9 until a valid size is known
    val intrinsicRatio = (imageState as? AsyncImagePainter.State.Success)
        ?.painter
        ?.intrinsicSize
        ?.let { size ->
            if (
                !size.width.isFinite() ||
                !size.height.isFinite() ||
                size.width <= 0f ||
                size.height <= 0f
            ) {
                // A NaN, infinite or non-positive intrinsic size yields null here, so the elvis
                // below falls back to 16:9.
                null
            } else {
                (size.width / size.height).coerceIn(0.68f, 2.2f)
            }
        }
        ?: (16f / 9f)

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius))
            .background(MiritroPalette.primaryColor())
    ) {
        // At 360dp width the 16:9 fallback gives 202.5dp, which lies inside the 150–340dp default
        // range and is used unchanged.
        val naturalHeight = maxWidth / intrinsicRatio
        // The lower bound is checked first, so if minHeight exceeds maxHeight, a short natural
        // height resolves to minHeight. A tall image at 0.68 on a 360dp width gives about 529dp
        // and is capped at 340dp.
        val targetHeight = when {
            naturalHeight < minHeight -> minHeight
            naturalHeight > maxHeight -> maxHeight
            else -> naturalHeight
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(targetHeight),
            contentAlignment = Alignment.Center
        ) {
            // Crop scales the image uniformly to fill the box. When the height is clamped or the
            // ratio is coerced, the image is cropped rather than distorted.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The spinner appears only while loading; Error and Empty states leave the
            // primary-colour background showing.
            if (imageState is AsyncImagePainter.State.Loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    strokeWidth = 2.dp,
                    color = MiritroPalette.backgroundColor()
                )
            }
        }
    }
}
