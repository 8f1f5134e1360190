/*
 * Draws one pill-shaped category tab inside a lazy list item. The instance holds the selected
 * position, the tab labels and the selection callback, and each invoke call draws the tab at the
 * given index. The label text chooses between two styles: a Live style with a leading dot and red
 * tints, and a Music style with purple tints. Selection overrides both styles for the background
 * and the border. A tap calls back with the tab's own index, and the caller must pass an index
 * that lies within tabs.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.MiritroRed

/**
 * invoke reads only these three values, which are fixed at construction, so a new instance is
 * needed whenever the selection, the labels or the callback change.
 */
internal class CategoryTabItemContent(
    private val selectedIndex: Int,              // ← captured, not a parameter
    private val tabs: List<String>,              // ← captured, not a parameter
    private val onTabSelected: (Int) -> Unit     // ← captured, not a parameter
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        run {
            val selected = index == selectedIndex
            // Both checks are case-insensitive substring matches, so "LIVE News" counts as a Live
            // tab. A label that contains both words gets the Live style, because isLive is tested
            // first everywhere. tabs[index] throws if index lies outside tabs.
            val isLive = tabs[index].contains("Live", ignoreCase = true)
            val isFan  = tabs[index].contains("Music", ignoreCase = true)

            // ── Background brush ─────────────────────────────────────────────────
            val bgBrush: Brush = if (selected) {
                // Selection wins over Live and Music, so a selected Live tab gets this red
                // gradient but still keeps its dot, which turns white instead of red.
                Brush.horizontalGradient(
                    listOf(MiritroRed, Color(0xFFFF2A55))
                )
            } else if (isLive) {
                Brush.horizontalGradient(
                    listOf(Color(0x33FF0033), Color(0x1AFFFFFF))
                )
            } else if (isFan) {
                Brush.horizontalGradient(
                    listOf(Color(0x338A2BE2), Color(0x1AFFFFFF))
                )
            } else {
                Brush.horizontalGradient(
                    listOf(Color(0x1FFFFFFF), Color(0x12FFFFFF))
                )
            }

            // ── Border color ─────────────────────────────────────────────────────
            val borderColor = if (selected) Color(0xFFFF5277)
            else if (isLive) Color(0x66FF0033)
            else if (isFan) Color(0x668A2BE2)
            else Color(0x22FFFFFF)

            // ── Click handler ────────────────────────────────────────────────────
            // Remembered until onTabSelected or index changes
            val onClick: () -> Unit = remember(onTabSelected, index) {
                { onTabSelected(index) }
            }

            // ── Box ───────────────────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .background(bgBrush)
                    .border(1.dp, borderColor, RoundedCornerShape(22.dp))
                    .clickable(onClick = onClick)
                    .padding(horizontal = 15.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {

                // ── Row ────────────────────────────────────────────────────────────
                Row(verticalAlignment = Alignment.CenterVertically) {

                    // The 7 dp dot is clipped to a circle before it is filled, so only the circle
                    // is painted.
                    if (isLive) {
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(
                                    if (selected) Color.White
                                    else Color(0xFFFF1744)
                                )
                        )
                        // The spacer comes only after the dot, so labels that are not Live start
                        // right at the pill's padding.
                        Spacer(modifier = Modifier.width(6.dp))
                    }

                    // The text stays white in every state, and only its weight marks selection:
                    // Black when selected, SemiBold otherwise.
                    Text(
                        text = tabs[index],
                        color = Color.White,
                        fontSize = 12.5.sp,
                        fontWeight = if (selected) FontWeight.Black else FontWeight.SemiBold,
                        letterSpacing = 0.2.sp
                    )
                }
            }
        }
    }
}
