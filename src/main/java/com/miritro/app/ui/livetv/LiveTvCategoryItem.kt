/*
 * Draws one selectable chip of a lazy category row from the category list and a selection state
 * shared with the caller. Each chip compares its category id with that state to choose fill,
 * border and text weight. A click writes the chip's id back into the state, so all chips reading
 * it recompose together.
 */
package com.miritro.app.ui.livetv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.LiveTvCategory
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaSurfaceElevated
import com.miritro.app.ui.theme.MiritroRed

/** Chip for one category in the live TV category row. */
internal class LiveTvCategoryItem(
    private val items: List<LiveTvCategory>,
    private val selectedCategory: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // List.get throws IndexOutOfBoundsException for an index outside items, so the row's item
        // count must match this list.
        val category: LiveTvCategory = this.items.get(index)
        // Reading value during composition subscribes this chip to the state, so a click on any
        // chip recomposes this one too.
        val isSelected: Boolean = selectedCategory.value == category.id
        val shape: RoundedCornerShape = RoundedCornerShape(20.dp)
        val containerColor: Color = if (isSelected) MiritroRed else CinemaSurfaceElevated

        // The selected chip is drawn without a border.
        val border: BorderStroke? = if (isSelected) null else BorderStroke(1.dp, CinemaBorder)
        val modifier: Modifier = Modifier.height(34.dp)

        // Keyed on the category, so the lambda is rebuilt only when the item at this index
        // changes. Clicking the already selected chip writes the same id again, so it stays
        // selected.
        val onClick: () -> Unit = remember(category) {
            { selectedCategory.value = category.id }
        }

        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = border,
        ) {
            Box(
                modifier = Modifier.padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = category.name,
                    color = if (isSelected) Color.White else Color.White.copy(alpha = 0.8f),
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}
