/*
 * Renders one trending entry per lazy-list index and, on selection, passes the formatted type text
 * and the entry's id to onSelect.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.TrendingContent

public class TrendingItemContent(
    @JvmField
    internal val items: List<TrendingContent>,
    @JvmField
    internal val onSelect: (String, String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        this.renderItem(itemScope, index)
    }

    @Composable
    fun renderItem(itemScope: LazyItemScope, index: Int) {
        val item = this.items[index]
        showTrendingContent(item) {
            val id = item.id
            // Entries with a null id still render but ignore selection, since onSelect needs a
            // non-null id.
            if (id != null) {
                this.onSelect(formatCommunityText(item.type), id)
            }
        }
    }
}
