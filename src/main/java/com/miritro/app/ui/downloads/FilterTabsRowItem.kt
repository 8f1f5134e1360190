/*
 * Draws a horizontally scrolling row of pill-shaped tabs, one per entry in filterTabs, as the
 * content of a lazy list item. Selection is held in the shared MutableIntState
 * selectedFilterIndex: each pill reads it to decide its colors and weight, and writes its own
 * index into it on click. Because the state is owned by the caller, any other code reading it sees
 * the change, and every pill recomposes against the new value. Background and text colors animate
 * between their selected and unselected targets rather than switching at once.
 */
package com.miritro.app.ui.downloads

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

// Filter tabs item
internal class FilterTabsRowItem(
    private val filterTabs: List<String>,
    private val selectedFilterIndex: MutableIntState,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item's content.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
                                // ── Filter tabs ───────────────────────────────────────────────────────
                                Spacer(Modifier.height(18.dp))
                                // Only the pills near the viewport are composed; contentPadding
                                // insets the first and last pills by 18dp while still letting the
                                // row scroll edge to edge.
                                LazyRow(
                                    contentPadding        = PaddingValues(horizontal = 18.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                                ) {
                                    // idx runs from 0 until filterTabs.size, so filterTabs[idx]
                                    // stays in bounds; with three tabs and intValue 1, only the
                                    // middle pill is selected, and an intValue outside that range
                                    // leaves every pill unselected.
                                    items(filterTabs.size) { idx ->
                                        val selected = idx == selectedFilterIndex.intValue
                                        // When selected flips, the fill animates toward the new
                                        // target color instead of jumping; the label only names
                                        // the animation for tooling.
                                        val bg by animateColorAsState(
                                            if (selected) MiritroRed else Color(0xFF16161E), label = "pill_bg"
                                        )
                                        val txt by animateColorAsState(
                                            if (selected) TextPrimary else TextSecondary, label = "pill_text"
                                        )
                                        // clip comes before background so the fill follows the
                                        // rounded shape, and padding comes after clickable so the
                                        // whole padded pill responds to taps; the border color is
                                        // not animated and switches instantly.
                                        Box(
                                            modifier = Modifier
                                                .clip(RoundedCornerShape(20.dp))
                                                .background(bg)
                                                .border(1.dp, if (selected) MiritroRed else Color(
                                                    0xFF242430
                                                ), RoundedCornerShape(20.dp))
                                                .clickable { selectedFilterIndex.intValue = idx }
                                                .padding(horizontal = 18.dp, vertical = 8.dp)
                                        ) {
                                            // Bold versus Medium changes the text width, so a
                                            // pill's width can shift slightly when it becomes
                                            // selected.
                                            Text(
                                                filterTabs[idx], color = txt,
                                                fontSize = 13.sp,
                                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                            )
                                        }
                                    }
                                }
    }
}
