/*
 * Builds the index-based item lambda for a lazy chat list: each index is looked up in rows, DayRow
 * becomes a day separator, and MessageRow is rendered with a tap action and a reaction action.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miritro.app.models.ChatMessage
import j1.z2_2
import r2.a_2

internal fun ChatRowItemContent(
    rows: List<ChatRow>,
    handler: a_2,
    viewModel: ChatViewModel,
    selectionState: z2_2<ChatMessage?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    when (val row = rows[index]) {
        is DayRow -> renderDaySeparator(row.label)
        is MessageRow -> {
            // Keyed on handler and row, so a changed row value gets a fresh action on
            // recomposition.
            val markRead = remember(handler, row) { MarkReadAction(handler, row, selectionState) }
            val onReaction = remember(viewModel, row) { ReactionAction(viewModel, row) }
            renderMessageItem(row, markRead, onReaction)
        }
    }
}
