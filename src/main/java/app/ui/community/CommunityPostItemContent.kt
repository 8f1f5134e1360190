/*
 * Renders one community post per lazy-list index, passing that post's id to the selection callback
 * and handing the action callback through unchanged.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.CommunityPost

public class CommunityPostItemContent(
    @JvmField
    internal val items: List<CommunityPost>,
    @JvmField
    internal val onPostSelected: (String) -> Unit,
    @JvmField
    internal val onPostAction: (String) -> Unit,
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
        // Throws if index is past the end of items, so the list's item count must not exceed
        // items.size.
        val post = this.items[index]
        showPostCard(post, { this.onPostSelected(post.id) }, this.onPostAction)
    }
}
