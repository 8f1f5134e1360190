/*
 * Draws one search tip as a clickable row with a medium-weight single-line title and a single-line
 * example prefixed with "ex.: ". The click action is remembered per callback and tip, so a new one
 * is built only when either changes.
 */
package app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchTipItemContent(
    private val tips: List<SearchTip>,
    private val onClick: (SearchTip) -> Unit
) {

    @Composable
    fun renderTip(scope: LazyItemScope, i: Int) {
        val tip = tips[i]
        val clickAction = remember(onClick, tip) { SearchTipClickAction(onClick, tip) }
        // Clickable comes before padding, so the padded area also reacts to taps, and heightIn
        // keeps short rows at least 56dp tall. The divider check reads getTips(), not tips: with
        // four tips, rows 0 to 2 get one.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clickable(onClick = clickAction)
                // every tip except the last one gets the separator
                .withDivider(i < getTips().lastIndex)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = tip.title,
                color = getTitleColor(),
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With no overflow setting, a long example is clipped at one line rather than
            // ellipsized like the title.
            Text(
                text = "ex.: " + tip.example,
                modifier = Modifier.padding(top = 2.dp),
                color = getExampleColor(),
                fontSize = 12.5.sp,
                maxLines = 1
            )
        }
    }
}
