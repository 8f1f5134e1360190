/*
 * Renders one category chip in a lazy list. Tapping a chip selects that category index and clears
 * the search text, so choosing a category and typing a query replace each other.
 */
package com.miritro.app.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textSecondary

internal class CategoryTabItem(
    private val selectedCategoryIndex: MutableIntState,
    private val searchQuery: MutableState<String>,
    private val categoryTabs: List<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // Selection is read from the shared index on each recomposition, so only the chip whose
        // index equals it is drawn highlighted.
        val selected = i == selectedCategoryIndex.intValue
        // Remembered per index and state holders so the click lambda is not rebuilt on every
        // recomposition. It writes the index first, then empties the query.
        val onClick = remember(i, selectedCategoryIndex, searchQuery) {
            { selectedCategoryIndex.intValue = i; searchQuery.value = "" }
        }
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(if (selected) miritroRed else Color(0xFF161622))
                .border(1.dp, if (selected) miritroRed else Color(0xFF252535),
                    RoundedCornerShape(20.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 7.dp),
        ) {
            // i must be a valid index into categoryTabs or this throws. Selected chips show white
            // text on the red fill.
            Text(categoryTabs[i], color = if (selected) Color.White else textSecondary,
                fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
