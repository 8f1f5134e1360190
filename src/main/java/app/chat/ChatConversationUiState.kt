package app.chat

import com.miritro.app.models.ChatMessage
import com.miritro.app.models.User

/**
 * Defaults describe the state before the first load: loading is true, messages is empty, and
 * otherOnline stays null until set.
 */
data class ChatConversationUiState(
    val messages: List<ChatMessage> = emptyList(),
    val loading: Boolean = true,
    val sending: Boolean = false,
    val hasOlder: Boolean = false,
    val loadingOlder: Boolean = false,
    val error: String? = null,
    val socialReady: Boolean = false,
    val currentUser: User? = null,
    val myId: String? = null,
    val typingPeer: Boolean = false,
    val otherOnline: Boolean? = null,
    val otherLastSeen: String? = null,
    /** Maior id de mensagem que o PEER confirmou ter lido. */
    val otherLastReadId: Long = 0L,
    /** userId do outro lado. */
    val otherUserId: String? = null,
    /** URL do avatar do outro lado. */
    val otherAvatar: String? = null,
)
