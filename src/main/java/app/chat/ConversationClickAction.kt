/*
 * Click handler that opens one conversation by id and display name, and does nothing when the id
 * is null.
 */
package app.chat

import com.miritro.app.models.ChatConversation

internal class ConversationClickAction(private val conversation: ChatConversation, private val onOpen: (String, String) -> Unit) : () -> Unit {
    override fun invoke() {
        val id = conversation.id ?: return
        onOpen(id, conversation.displayName())
    }
}
