/*
 * Draws one query string from the list as a rounded chip with a close button. Tapping the chip
 * passes the query and the shared search state to ApplySearchTerm, and the close button passes the
 * context and the query to DeleteSearchTerm. The class holds the list, the state and the context.
 * Its invoke extension is called with the item scope as receiver and an index into that list.
 */
package com.miritro.app.ui.explore

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textTertiary

/**
 * Lazy-list item content as a class: called with the item's scope as receiver and its index.
 */
internal class SearchQueryItemContent(
    private val items: List<String>,
    private val searchQuery: MutableState<String>,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val query = items[index]
        // The chip's click handler is remembered and keyed on searchQuery and query, so
        // recomposition reuses it until either key changes. The close button's handler is built
        // anew on each composition.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF161622))
                .border(1.dp, Color(0xFF282838), RoundedCornerShape(16.dp))
                .clickable(onClick = remember(searchQuery, query) { ApplySearchTerm(query, searchQuery) })
                .padding(start = 12.dp, end = 6.dp, top = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = query,
                color = textPrimary,
                fontSize = 12.sp,
            )
            // Leaves a 4dp gap between the query text and the close button.
            Spacer(Modifier.width(4.dp))
            // The button box is 16dp and the icon inside it is 14dp, which leaves 1dp on each
            // side.
            IconButton(
                onClick = DeleteSearchTerm(context, query),
                modifier = Modifier.size(16.dp),
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Remove",
                    tint = textTertiary,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}
