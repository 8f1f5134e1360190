/*
 * Draws one tile of the Live TV grid: a logo area with an overlaid LIVE badge and an optional
 * quality tag, then the channel name, the programme on now and a progress bar. It keeps no state.
 * The pulse comes from the liveAlpha value the caller animates and passes to every card, so all
 * the dots blink together. The whole tile is one click target.
 */
package com.miritro.app.ui.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

/** One channel: logo, name, a pulsing LIVE dot (liveAlpha), the programme on now and how far it has run. */
@Composable
fun LiveTvChannelCard(channel: LiveTvChannel, liveAlpha: Float, onClick: () -> Unit) {
    // The order of clip, background, clickable and padding makes the ripple follow the rounded
    // corners and puts the 10 dp padding inside the tap area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(CinemaSurface)
            .clickable(onClick = onClick)
            .padding(10.dp)
    ) {
        // The Box stacks the logo and both badges. Its fixed 72 dp height keeps every tile's logo
        // area the same size whatever the image.
        Box(modifier = Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(8.dp)).background(CinemaSurfaceElevated)) {
            // Fit scales the logo inside the padded area without cropping. There is no description
            // because the name is shown as text below.
            AsyncImage(model = channel.logoUrl, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().height(72.dp).padding(8.dp))
            Row(modifier = Modifier.align(Alignment.TopStart).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only this dot takes liveAlpha; the LIVE text beside it stays fully opaque.
                Box(Modifier.size(6.dp).alpha(liveAlpha).clip(CircleShape).background(MiritroRed))
                Spacer(Modifier.width(4.dp))
                Text("LIVE", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black)
            }
            // The tag appears only when quality has some non-whitespace text.
            if (channel.quality.isNotBlank()) {
                Text(channel.quality, color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.TopEnd).padding(6.dp))
            }
        }
        Spacer(Modifier.height(6.dp))
        // Name and programme are limited to one line each with an ellipsis, so tiles in the same
        // grid row keep equal heights.
        Text(channel.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(channel.currentProgram, color = TextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(4.dp))
        // Progress is passed as a lambda and read when drawn; the indicator clamps it to the 0..1
        // range.
        LinearProgressIndicator(progress = { channel.programProgress }, color = MiritroRed, modifier = Modifier.fillMaxWidth())
    }
}
