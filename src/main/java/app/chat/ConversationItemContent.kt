package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.ChatConversation

/**
 * Per-index list content for a conversation row, with a click action bound to
 * that conversation.
 */
internal class ConversationItemContent(
    private val conversations: List<ChatConversation>,
    private val onOpen: (String, String) -> Unit,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within conversations; the click action captures this row's
        // conversation and ignores clicks if it has no id.
        val conversation = conversations[index]
        renderConversationItem(
            conversation = conversation,
            onClick = ConversationClickAction(conversation, onOpen),
        )
    }
}
