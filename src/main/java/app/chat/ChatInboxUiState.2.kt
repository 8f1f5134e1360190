/*
 * Immutable snapshot that the chat inbox renders: the signed-in user, conversations, follow
 * requests and connections, plus flags for loading, starting a chat, and errors.
 */
package app.chat

import com.miritro.app.models.ChatConversation
import com.miritro.app.models.FollowUser
import com.miritro.app.models.User

data class ChatInboxUiState(
    val currentUser: User? = null,
    val conversations: List<ChatConversation> = emptyList(),
    val followRequests: List<FollowUser> = emptyList(),
    val connections: List<FollowUser> = emptyList(),
    val loading: Boolean = false,
    val loadedOnce: Boolean = false,
    val starting: Boolean = false,
    val error: String? = null
) {
    /**
     * True whenever any user is set, even one whose isSocialReady is false.
     */
    val hasSocialUser: Boolean get() = currentUser != null
}
