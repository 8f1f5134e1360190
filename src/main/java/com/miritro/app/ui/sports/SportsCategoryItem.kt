/*
 * Draws one selectable category chip for a lazy list. It reads the category at the given index and
 * compares it with a shared mutable selection; a match gets the red fill and bold white text.
 * Tapping writes the category into that same state, so every chip reading it restyles.
 */
package com.miritro.app.ui.sports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

@Composable
internal fun LazyItemScope.SportsCategoryItem(
    items: List<String>,
    selectedCategoryState: MutableState<String>,
    index: Int,
) {
    // Throws if index is outside the range of items, so the caller must pass a valid position.
    items[index].let { cat ->
        val isSelected = selectedCategoryState.value == cat
        // Matching is exact and case-sensitive; any unlisted category, such as "Tennis", gets the
        // fire emoji.
        val emoji = when (cat) {
            "Others"   -> "🏆"
            "Cricket"  -> "🏏"
            "Basketball" -> "🏀"
            "Golf"     -> "⛳"
            "Football" -> "⚽"
            else       -> "🔥"
        }
        // The handler is kept across recompositions and rebuilt only when the category changes.
        val onClick = remember(cat) { { selectedCategoryState.value = cat } }
        // Clip comes before background so the fill follows the 20dp corners, and clickable comes
        // before padding so the whole padded area takes taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(if (isSelected) MiritroRed else CinemaSurfaceElevated)
                .border(
                    1.dp,
                    if (isSelected) MiritroRed else CinemaBorder,
                    RoundedCornerShape(20.dp),
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 7.dp)
        ) {
            Text(
                "$emoji $cat",
                color      = if (isSelected) Color.White else TextSecondary,
                fontSize   = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
