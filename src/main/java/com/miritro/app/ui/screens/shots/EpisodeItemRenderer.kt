/*
 * Draws one square, numbered episode tile for a lazy list and sends taps back through onSelect
 * with the tile's index. The tile whose index equals selectedIndex gets the highlighted colours.
 * The shot list and the selection are fixed when the renderer is built, so a changed selection
 * shows only through a new renderer.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.models.Shot

class EpisodeItemRenderer(
    private val shots: List<Shot>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit
) {

    @Composable
    fun renderEpisodeItem(scope: LazyItemScope, index: Int) {
        // index must lie within shots, or the lookup throws IndexOutOfBoundsException.
        val shot = shots[index]
        val selected = index == selectedIndex

        // A selected tile gets a solid white fill and border. Other tiles get translucent white,
        // with a 0.15 alpha fill and a 0.16 alpha border.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (selected) Color.White else Color.White.copy(alpha = 0.15f))
                .border(1.dp, if (selected) Color.White else Color.White.copy(alpha = 0.16f), RoundedCornerShape(10.dp))
                // No ripple on the episode tiles
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { onSelect(index) },
            contentAlignment = Alignment.Center,
        ) {
            // Shows the shot's own episodeNumber when it is set, or else the one-based position.
            // For example, index 0 with no number reads "1", and index 4 reads "5".
            Text(
                text = (shot.episodeNumber ?: index + 1).toString(),
                color = if (selected) Color.Black else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    }
}
