/*
 * Renders a compact card for a media attachment waiting to go out with a post: a cropped
 * thumbnail, the attachment's own description, and a one-line status. The isUploading flag drives
 * both the status text and the trailing slot. That slot shows a spinner during upload and a remove
 * button otherwise, and onRemove is reachable only through that button.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.keyboard.KeyboardMediaAttachment
import app.theme.AppPalette
import coil3.compose.AsyncImage

/**
 * The labels default to Portuguese strings, and callers pass their own to change the wording; the
 * modifier applies only to the outer surface.
 */
@Composable
fun KeyboardMediaPreview(
    media: KeyboardMediaAttachment,
    isUploading: Boolean,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    uploadingLabel: String = "Preparando para publicar...",
    readyLabel: String = "Vai junto com seu post",
) {
    // A translucent white fill and border with zero elevation make the card read as a light
    // outline over whatever sits behind it.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White.copy(alpha = 0.055f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.08f)),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Loads the image from media.uri and crops it to a 58dp rounded square. The background
            // sits behind the image, so the placeholder colour shows until the image is drawn.
            // There is no content description because the text beside it names the media.
            AsyncImage(
                model = media.uri,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier =
                    Modifier
                        .size(58.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(AppPalette.placeholderColor),
            )
            Spacer(modifier = Modifier.width(10.dp))
            // Weight 1 gives the text column all the width left after the thumbnail and the
            // trailing control, which keeps the control pinned to the right edge.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = media.describe(),
                    color = AppPalette.contentColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = if (isUploading) uploadingLabel else readyLabel,
                    color = AppPalette.progressColor,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // While uploading, the remove button is not composed at all, so the attachment cannot
            // be removed mid-upload.
            if (isUploading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = AppPalette.accentColor,
                    strokeWidth = 2.dp,
                )
            } else {
                IconButton(
                    onClick = onRemove,
                    modifier = Modifier.size(34.dp),
                ) {
                    Icon(
                        imageVector = IconCatalog.removeIcon(),
                        contentDescription = "Remover midia",
                        modifier = Modifier.size(18.dp),
                        tint = AppPalette.contentColor,
                    )
                }
            }
        }
    }
}
