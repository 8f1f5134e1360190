package app.chat

import app.auth2.SessionManager
import com.miritro.app.models.ChatConversation
import com.miritro.app.models.FollowUser
import com.miritro.app.models.User

/**
 * Immutable state of the chat inbox.
 */
internal data class ChatInboxUiState(
    val currentUser: User? = SessionManager.currentUser,
    val conversations: List<ChatConversation> = emptyList(),
    val followRequests: List<FollowUser> = emptyList(),
    val connections: List<FollowUser> = emptyList(),
    val loading: Boolean = true,
    val loadedOnce: Boolean = false,
    val starting: Boolean = false,
    val error: String? = null,
) {
    /** Whether the current user is ready for social features. */
    fun hasSocialUser(): Boolean = currentUser?.isSocialReady() == true
}
