/*
 * Holds the UI state of one chat conversation as a StateFlow and keeps it in step with the server
 * through REST calls and a live ChatSocket. selectConversation refreshes the user first, and only
 * a social-ready user goes on to load messages, load conversation details and open the socket;
 * onUserChanged and setConnectionActive repeat parts of that path. Messages from list fetches,
 * paging, sends and socket pushes are all merged by id and sorted by the id's numeric value, with
 * messages that have no id kept at the end. Socket callbacks update typing, read, presence and
 * reaction fields. Each incoming message schedules a throttled read receipt, and onCleared sends
 * any receipt still pending.
 */
package app.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.auth2.ChatSocket
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import com.miritro.app.models.ChatMessage
import com.miritro.app.models.ChatReactionEvent
import com.miritro.app.models.User
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ChatViewModel : ViewModel() {
    /**
     * Changes go through update, which applies its lambda to the latest value, so coroutines
     * writing different fields don't overwrite each other.
     */
    private val _state = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = _state

    /**
     * Null until selectConversation runs; while it is null, setConnectionActive and onUserChanged
     * skip the socket.
     */
    private var conversationId: String? = null
    /**
     * At most one socket is held at a time. Null means disconnected, and setConnectionActive
     * relies on that to decide whether to reconnect.
     */
    private var chatSocket: ChatSocket? = null

    /**
     * Timer that clears typingPeer after 5 s; each typing event replaces it.
     */
    private var typingJob: Job? = null
    /**
     * Pending markChatRead job from scheduleMarkRead; it is cancelled and relaunched for each new
     * message, so a burst of messages sends fewer receipts.
     */
    private var messageJob: Job? = null

    /**
     * Conversation id whose read receipt is scheduled but not yet sent; onCleared sends it if the
     * job was cut short.
     */
    private var pendingMarkRead: String? = null
    /**
     * Millisecond timestamp that scheduleMarkRead uses as the start of a burst of incoming
     * messages.
     */
    private var lastTypingSentAt = 0L

    fun selectConversation(id: String) {
        // Reselecting the same id keeps the current state and socket.
        if (conversationId == id) return
        conversationId = id
        val user = SessionManager.getCurrentUser()
        _state.update {
            it.copy(
                loading = true,
                // The previous conversation's messages are dropped, so none of them show in this one.
                messages = emptyList(),
                socialReady = user?.isSocialReady == true,
                currentUser = user,
                myId = user?.id
            )
        }
        // getMe runs before the socialReady check, so a user who became ready on the server is
        // seen. If it fails, the cached SessionManager user decides.
        viewModelScope.launch {
            val meResp = runCatching { ApiClient.apiService.getMe() }.getOrNull()
            if (meResp?.isSuccessful == true) {
                val freshUser = ResponseParser.parseUser(meResp.body())
                if (freshUser != null) {
                    SessionManager.saveUser(freshUser)
                    _state.update {
                        it.copy(socialReady = freshUser.isSocialReady, currentUser = freshUser, myId = freshUser.id)
                    }
                }
            }
            if (!_state.value.socialReady) {
                _state.update { it.copy(loading = false) }
                return@launch
            }
            // refreshMessages launches its own coroutine and runs alongside this one.
            // openChatSocket waits until the suspending loadConversationById returns.
            refreshMessages()
            loadConversationById(id)
            openChatSocket(id)
        }
    }

    /**
     * silent keeps the loading flag, the existing error and hasOlder unchanged; resync, reconnect
     * and the send fallback use it.
     */
    fun refreshMessages(silent: Boolean = false) {
        if (!_state.value.socialReady) { _state.update { it.copy(loading = false) }; return }
        viewModelScope.launch {
            if (!silent) _state.update { it.copy(loading = true) }
            val messagesResp = runCatching {
                ApiClient.apiService.getChatMessages(conversationIdOrEmpty(), 40)
            }.getOrElse { error ->
                _state.update {
                    it.copy(
                        loading = false,
                        error = if (silent) it.error else ErrorMessages.fromThrowable(error)
                    )
                }
                return@launch
            }
            if (!messagesResp.isSuccessful) {
                _state.update {
                    it.copy(
                        loading = false,
                        error = if (silent) it.error else ErrorMessages.fromResponse(messagesResp)
                    )
                }
                return@launch
            }

            // A missing body or data gives an empty list, so the current messages stay and no read
            // mark is sent.
            val incoming = messagesResp.body()?.data?.messages.orEmpty()
            _state.update { current ->
                val byId = LinkedHashMap<String, ChatMessage>()
                incoming.forEach { msg -> msg.id?.takeIf { it.isNotBlank() }?.let { byId[it] = msg } }
                current.messages.forEach { msg ->
                    msg.id?.takeIf { it.isNotBlank() }?.let { if (!byId.containsKey(it)) byId[it] = msg }
                }
                val localOnly = current.messages.filter { it.id.isNullOrBlank() }
                // Ids that aren't numeric sort as Long.MAX_VALUE, after the numeric ones, and the
                // stable sort keeps their relative order.
                val merged = byId.values.sortedBy { it.id?.toLongOrNull() ?: Long.MAX_VALUE } + localOnly
                current.copy(
                    loading = false,
                    messages = merged,
                    hasOlder = if (silent) current.hasOlder else incoming.size >= 40
                )
            }

            // The read mark is sent only when the page held messages, and its result is ignored.
            if (incoming.isNotEmpty()) {
                runCatching { ApiClient.apiService.markChatRead(conversationIdOrEmpty()) }
            }
        }
    }

    fun loadOlderMessages() {
        val current = _state.value
        // Guards against overlapping page loads and against paging during a full load.
        if (!current.socialReady || current.loading || current.loadingOlder || !current.hasOlder) return
        // The cursor is the smallest numeric id present. With no numeric ids there is nothing to
        // page from.
        val oldestId = current.messages.mapNotNull { it.id?.toLongOrNull() }.minOrNull() ?: return
        // Set before the launch, so a second call returns at the guard right away.
        _state.update { it.copy(loadingOlder = true) }
        viewModelScope.launch {
            val resp = runCatching {
                ApiClient.apiService.getChatMessages(conversationIdOrEmpty(), 40, oldestId.toString())
            }.getOrNull()
            // A failure only clears the flag. hasOlder stays, so paging can be retried.
            if (resp == null || !resp.isSuccessful) {
                _state.update { it.copy(loadingOlder = false) }
                return@launch
            }
            val older = resp.body()?.data?.messages.orEmpty()
            _state.update { s ->
                val existingIds = s.messages.mapNotNull { it.id }.toSet()
                // Drops messages already shown. Older messages without an id are always added.
                val newMsgs = older.filter { it.id.isNullOrBlank() || it.id !in existingIds }
                val merged = (newMsgs + s.messages).sortedBy { it.id?.toLongOrNull() ?: Long.MAX_VALUE }
                s.copy(
                    loadingOlder = false,
                    messages = merged,
                    hasOlder = older.size >= 40
                )
            }
        }
    }

    fun onUserChanged(user: User) {
        // Read before the update so the false-to-true change can be detected.
        val previousSocialReady = _state.value.socialReady
        _state.update { state ->
            state.copy(
                socialReady = user.isSocialReady,
                currentUser = user,
                myId = user.id
            )
        }
        // Only the change to social-ready triggers the reload and socket, not every user update.
        if (!previousSocialReady && user.isSocialReady) {
            refreshMessages()
            val convId = conversationId ?: return
            viewModelScope.launch { loadConversationById(convId) }
            openChatSocket(convId)
        }
    }

    /**
     * Inactive closes the live socket; active opens it again for the chosen conversation and
     * reloads the messages missed meanwhile.
     */
    fun setConnectionActive(active: Boolean) {
        // Setting chatSocket to null is what lets the active branch later detect that it must
        // reconnect.
        if (!active) {
            chatSocket?.disconnect()
            chatSocket = null
            return
        }
        val convId = conversationId ?: return
        // A silent refresh fills the gap from the disconnected time without a spinner or replacing
        // the error.
        if (chatSocket == null && _state.value.socialReady) {
            refreshMessages(silent = true)
            openChatSocket(convId)
        }
    }

    fun sendMessage(text: String, onFailed: (String) -> Unit) {
        val clean = text.trim()
        // Blank text or a user who isn't ready returns without calling onFailed.
        if (clean.isBlank() || !_state.value.socialReady) return
        val body = clean.toRequestBody("text/plain".toMediaTypeOrNull())
        viewModelScope.launch {
            _state.update { it.copy(sending = true, error = null) }
            val result = runCatching { ApiClient.apiService.sendChatMessage(conversationIdOrEmpty(), body) }
            result.onSuccess { resp ->
                if (resp.isSuccessful) {
                    val sent = resp.body()?.data?.message
                    // upsertMessage replaces a message that has the same id.
                    if (sent != null) {
                        upsertMessage(sent)
                    } else {
                        // The response had no message object, so a silent refresh picks the
                        // message up instead.
                        refreshMessages(silent = true)
                    }
                } else {
                    _state.update { it.copy(error = ErrorMessages.fromResponse(resp)) }
                    // onFailed receives the trimmed text.
                    onFailed(clean)
                }
            }
            result.onFailure { error ->
                _state.update { it.copy(error = ErrorMessages.fromThrowable(error)) }
                onFailed(clean)
            }
            // Runs after both the success and failure paths.
            _state.update { it.copy(sending = false) }
        }
    }

    fun toggleReaction(message: ChatMessage, emoji: String) {
        val messageId = message.id ?: return
        // Prefers the copy in state, since the passed message may hold older reactions.
        val currentMessage = _state.value.messages.firstOrNull { it.id == messageId } ?: message
        // If the current user already has this emoji on the message, it is removed; otherwise it
        // is added. The local list isn't changed here, because handleReactionEvent is what
        // replaces reactions in state.
        val existing = currentMessage.reactions.orEmpty().any { it.emoji == emoji && it.me == true }
        viewModelScope.launch {
            try {
                if (existing) {
                    ApiClient.apiService.removeChatReaction(messageId, emoji)
                } else {
                    ApiClient.apiService.addChatReaction(messageId, emoji)
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine still stops; other errors are ignored.
                if (error is CancellationException) throw error
            }
        }
    }

    override fun onCleared() {
        chatSocket?.disconnect()
        chatSocket = null
        typingJob?.cancel()
        messageJob?.cancel()
        // A pending id means its messageJob was just cancelled. viewModelScope is cancelled on
        // clear, so the receipt goes out on a new scope.
        pendingMarkRead?.let { id ->
            pendingMarkRead = null
            // Best-effort: send the pending read receipt outside the view model's scope.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                runCatching { ApiClient.apiService.markChatRead(id) }
            }
        }
    }

    private fun openChatSocket(id: String) {
        // The old socket is disconnected before it is replaced, so only one socket delivers
        // callbacks.
        chatSocket?.disconnect()
        chatSocket = ChatSocket(
            conversationId = id,
            onMessage = { msg -> handleNewMessage(id, msg) },
            onError = { errorMessage -> handleSocketError(errorMessage) },
            onUserTyping = { userId, typing -> handleUserTyping(userId, typing) },
            onRead = { userId, lastReadId -> handleReadReceipt(userId, lastReadId) },
            onPresence = { userId, isOnline, lastSeen -> handlePresenceUpdate(userId, isOnline, lastSeen) },
            onReactionUpdated = { event -> handleReactionEvent(event) },
            onResync = { handleResync() }
        ).also { it.connect() }
    }

    private fun handleNewMessage(id: String, msg: ChatMessage) {
        upsertMessage(msg)
        scheduleMarkRead(id)
    }

    private fun handleSocketError(errorMessage: String) {
        _state.update { it.copy(error = errorMessage) }
    }

    private fun handleUserTyping(userId: String, typing: Boolean) {
        val myId = _state.value.myId
        if (userId == myId) return // ignore our own echo
        setTyping(typing)
    }

    private fun handleReadReceipt(userId: String, lastReadId: String) {
        val myId = _state.value.myId
        if (userId == myId) return // ignore our own reads
        // A non-numeric id becomes 0 and never wins. The value only rises: with 12 stored, a
        // receipt for "10" leaves 12.
        val candidate = lastReadId.toLongOrNull() ?: 0L
        _state.update { s ->
            if (candidate > s.otherLastReadId) s.copy(otherLastReadId = candidate) else s
        }
    }

    private fun handlePresenceUpdate(userId: String, isOnline: Boolean, lastSeen: String?) {
        _state.update { s ->
            if (s.otherUserId != null && userId != s.otherUserId) return@update s
            s.copy(
                otherOnline = isOnline,
                otherLastSeen = lastSeen?.takeIf { it.isNotBlank() } ?: s.otherLastSeen
            )
        }
    }

    private fun handleReactionEvent(event: ChatReactionEvent) {
        _state.update { s ->
            val updated = s.messages.map { msg ->
                if (msg.id == event.messageId) {
                    // The whole reaction list is replaced, and null becomes empty. An event for a
                    // message that isn't loaded changes nothing.
                    msg.copy(reactions = event.reactions.orEmpty())
                } else {
                    msg
                }
            }
            s.copy(messages = updated)
        }
    }

    private fun handleResync() {
        refreshMessages(silent = true)
    }

    private fun setTyping(typing: Boolean) {
        // A typing event restarts the 5 s timer, and typing=false clears the flag at once and
        // cancels the timer.
        _state.update { it.copy(typingPeer = typing) }
        typingJob?.cancel()
        if (typing) {
            typingJob = viewModelScope.launch {
                delay(5_000)
                _state.update { it.copy(typingPeer = false) }
            }
        }
    }

    private fun upsertMessage(msg: ChatMessage) {
        // Messages for another conversation are dropped, and a message with a null conversationId
        // is accepted.
        if (msg.conversationId != null && msg.conversationId != conversationIdOrEmpty()) return
        _state.update { s ->
            val msgId = msg.id
            // A message without an id is appended unsorted. One with an id replaces the same id
            // and is sorted in.
            val merged = if (msgId.isNullOrBlank()) {
                s.messages + msg
            } else {
                (s.messages.filter { it.id != msgId } + msg).sortedBy { it.id?.toLongOrNull() ?: Long.MAX_VALUE }
            }
            s.copy(messages = merged)
        }
    }

    /**
     * Example: a message at t=0 starts the burst and waits 600 ms. A message at t=400 cancels that
     * job and waits again. If messages keep arriving, the one at t=3200 (3200 since start >= 3000)
     * sends at once and restarts the window.
     */
    private fun scheduleMarkRead(id: String) {
        val now = System.currentTimeMillis()
        if (pendingMarkRead == null) lastTypingSentAt = now
        pendingMarkRead = id
        messageJob?.cancel()
        val fire = now - lastTypingSentAt >= 3_000
        if (fire) lastTypingSentAt = now
        messageJob = viewModelScope.launch {
            if (!fire) delay(600)
            runCatching { ApiClient.apiService.markChatRead(id) }
            // This line is reached only after the call returns, so a cancelled job leaves the id
            // set for onCleared.
            pendingMarkRead = null
        }
    }

    private suspend fun loadConversationById(id: String) {
        // Fetches the whole conversation list and picks this id. On failure, an unsuccessful
        // response or no match, state is left as it is.
        val resp = runCatching { ApiClient.apiService.getChatConversations() }.getOrNull() ?: return
        val conv = resp.body()?.data?.conversations?.firstOrNull { it.id == id } ?: return
        _state.update { s ->
            s.copy(
                otherOnline = conv.otherOnline,
                otherLastSeen = conv.otherLastSeen,
                otherLastReadId = conv.otherLastReadMessageId?.toLongOrNull() ?: 0L,
                otherUserId = conv.otherUserId,
                otherAvatar = conv.otherAvatarUrl
            )
        }
    }

    private fun conversationIdOrEmpty() = conversationId ?: ""

    /**
     * Clears only the error and keeps all other fields.
     */
    fun resetUiState() {
        _state.update { it.copy(error = null) }
    }

}
