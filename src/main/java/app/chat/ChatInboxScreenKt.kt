/*
 * Draws the chat inbox as a header, one gated status view or a searchable list of follow requests
 * and conversations, plus a bottom sheet for starting a new conversation. All data comes from
 * SocialViewModel.uiState, collected as Compose state, while the search text and sheet visibility
 * live in local saveable state. Conversations are de-duplicated and filtered into
 * visibleConversations before they reach the list. User actions go back to the view model
 * (loadCurrentUser, clearError, respondToFollowRequest, openConversation) or leave the screen
 * through onConversationClick with the conversation id and display name.
 */
package app.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.components.ChatEmptyErrorState
import app.ui.components.SocialProfileSetupCard
import app.icons.EmptyStateIcons
import app.icons.StrokeIcons
import app.media.ImageUrls
import app.theme.ErrorRed
import app.theme.FieldBackground
import app.theme.ScreenBackground
import app.theme.ScrimColor
import app.theme.SheetBackground
import app.theme.TextMuted
import app.theme.TextPrimary
import app.theme.TextSecondary
import com.miritro.app.models.ChatConversation
import com.miritro.app.models.FollowUser

/**
 * Chooses what to show by checking states in a fixed order. The profile setup card comes first,
 * then the loading skeleton, then the full-screen error, then the list. A branch that returns
 * leaves the Column early, but the new-chat sheet sits outside the Column, so it can still open.
 */
@Composable
fun ChatInboxScreen(
    onBackClick: () -> Unit,
    onConversationClick: (String, String) -> Unit,
    viewModel: SocialViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed search and the sheet flag across configuration changes, so
    // rotating the screen does not clear the filter or close the sheet.
    var query by rememberSaveable { mutableStateOf("") }
    var showNewChat by rememberSaveable { mutableStateOf(false) }

    // The Unit key runs the load once, when the screen enters composition, and not on each
    // recomposition. The retry action on the error state calls the same method again.
    LaunchedEffect(Unit) { viewModel.loadCurrentUser() }

    // This block recomputes only when the conversation list or the query changes. The needle is
    // trimmed and loses one leading "@", so a query of "  @ana " searches for "ana".
    val visibleConversations = remember(uiState.conversations, query) {
        val needle = query.trim().removePrefix("@")
        // Drop repeated conversations (same id, or same hash when there is no id); the list is only copied when needed.
        var conversations = uiState.conversations
        // A list with fewer than two entries cannot hold a duplicate, so the HashSet pass is
        // skipped for it.
        if (conversations.size >= 2) {
            val seen = HashSet<String>(conversations.size * 2)
            val unique = ArrayList<ChatConversation>(conversations.size)
            var hadDuplicate = false
            for (conversation in conversations) {
                // HashSet.add returns false for a key it has already seen, so only the first
                // conversation with each key is kept. Because the key matches the LazyColumn item
                // key further down, this pass also keeps those item keys distinct.
                if (seen.add(conversation.id ?: conversation.hashCode().toString())) {
                    unique.add(conversation)
                } else {
                    hadDuplicate = true
                }
            }
            // When nothing was dropped, the original list reference is kept, so downstream code
            // gets the same instance as uiState.
            if (hadDuplicate) conversations = unique
        }
        // A blank needle returns the whole de-duplicated list. Otherwise a conversation matches
        // when either its display name or its other user's username contains the needle, ignoring
        // case. A null username never matches.
        if (needle.isBlank()) conversations else conversations.filter {
            it.displayName().contains(needle, ignoreCase = true) ||
                it.otherUsername?.contains(needle, ignoreCase = true) == true
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(ScreenBackground)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .chatHeaderInsets()
                .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header holds a back button, a weighted title that takes up the spare width, and
            // a "new chat" button that appears only when the user may start chats.
            ChatBackButton(onBackClick)
            ChatText(
                "Mensagens",
                TextPrimary,
                22.sp,
                Modifier.weight(1f).padding(start = 2.dp),
                FontWeight.Bold
            )
            if (uiState.canStartChat) {
                ChatIconButton(StrokeIcons.Plus, "Nova conversa", { showNewChat = true })
            }
        }

        // This branch needs hasLoadedOnce, so a user who cannot chat yet sees the skeleton until
        // the first load ends, not the setup card. Profile edits go to viewModel.onUserUpdated.
        if (!uiState.canStartChat && uiState.hasLoadedOnce) {
            SocialProfileSetupCard(user = uiState.currentUser, onSocialChange = viewModel::onUserUpdated)
            Text(
                text = "Complete o perfil para liberar o chat.",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                color = TextMuted,
                fontSize = 13.sp
            )
            return@Column
        }

        // The skeleton shows before the first load and during any reload while the list is empty.
        // A reload with conversations already present keeps the list on screen.
        if (!uiState.hasLoadedOnce || (uiState.loading && uiState.conversations.isEmpty())) {
            ChatInboxSkeleton()
            return@Column
        }

        // The full-screen error replaces the list only when there is nothing to show. With
        // conversations loaded, the error appears as the inline banner below instead.
        if (uiState.conversations.isEmpty() && uiState.error != null) {
            ChatEmptyErrorState(
                title = "Não foi possível carregar",
                message = uiState.error ?: "Não deu para carregar suas conversas agora.",
                actionLabel = "Tentar de novo",
                onAction = { viewModel.loadCurrentUser() }
            )
            return@Column
        }

        // The search field appears only when at least one conversation exists. Input is cut to 40
        // characters, so a pasted 60-character string keeps its first 40.
        if (uiState.conversations.isNotEmpty()) {
            ChatSearchField(
                value = query,
                onValueChange = { v -> query = v.take(40) },
                placeholder = "Buscar conversas",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
            )
        }

        // The inline error can be dismissed: tapping it calls clearError, and the text is limited
        // to two lines with an ellipsis.
        uiState.error?.let {
            Text(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.clearError() }
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                color = ErrorRed,
                fontSize = 12.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top = 4.dp,
                bottom = 16.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
        ) {
            // Follow requests appear only while no search is active, so a query shows conversation
            // results alone.
            if (uiState.followRequests.isNotEmpty() && query.isBlank()) {
                item(key = "req-header") {
                    SectionLabel(text = "Solicitações")
                }
                // At most the first four requests are shown, and they are de-duplicated after this
                // cut. Requests with a null id all share the "" key, so only the first of them
                // survives.
                var requests = uiState.followRequests.take(4)
                if (requests.size >= 2) {
                    val seen = HashSet<String>(requests.size * 2)
                    val unique = ArrayList<FollowUser>(requests.size)
                    var hadDuplicate = false
                    for (request in requests) {
                        if (seen.add(request.id ?: "")) {
                            unique.add(request)
                        } else {
                            hadDuplicate = true
                        }
                    }
                    if (hadDuplicate) requests = unique
                }
                // Item keys are "req-" plus the id, which keeps them apart from the fixed
                // "req-header", "conv-header", "empty" and "no-match" keys.
                items(
                    items = requests,
                    key = { "req-${it.id}" }
                ) { request ->
                    FollowRequestRow(
                        user = request,
                        onAccept = { viewModel.respondToFollowRequest(request, true) },
                        onDecline = { viewModel.respondToFollowRequest(request, false) }
                    )
                }
                // The "Conversas" header item is always emitted inside the requests block, but it
                // draws its label only when conversations exist. With an empty inbox it renders
                // nothing, and the empty state follows it.
                item(key = "conv-header") {
                    if (uiState.conversations.isNotEmpty()) {
                        SectionLabel(text = "Conversas")
                    }
                }
            }

            // There are three outcomes here. No conversations at all shows an empty state whose
            // action opens the new-chat sheet. Conversations that all fail the search show a
            // no-match line. Otherwise the filtered rows are shown.
            if (uiState.conversations.isEmpty()) {
                item(key = "empty") {
                    ChatEmptyState(
                        icon = EmptyStateIcons.Chat,
                        title = "Nenhuma conversa ainda",
                        message = "Converse com quem você segue. Quando a pessoa aceitar, é só começar.",
                        modifier = Modifier.padding(top = 48.dp),
                        actionLabel = "Nova conversa",
                        onAction = { showNewChat = true }
                    )
                }
            } else if (visibleConversations.isEmpty()) {
                item(key = "no-match") {
                    Text(
                        text = "Nenhuma conversa com “${query.trim()}”.",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
                        color = TextMuted,
                        fontSize = 13.5.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            } else {
                items(
                    items = visibleConversations,
                    key = { it.id ?: it.hashCode().toString() }
                ) { conversation ->
                    ConversationRow(
                        conversation = conversation,
                        onClick = {
                            conversation.id?.let { onConversationClick(it, conversation.displayName()) }
                        }
                    )
                }
            }
        }
    }

    if (showNewChat) {
        // The sheet's spinner follows uiState.openingConversation. When the view model reports the
        // opened conversation, the sheet flag is cleared first and then the id and name go to
        // onConversationClick.
        NewChatSheet(
            users = uiState.connections,
            isLoading = uiState.openingConversation,
            onDismiss = { showNewChat = false },
            onStart = { user ->
                viewModel.openConversation(user) { id, name ->
                    showNewChat = false
                    onConversationClick(id, name)
                }
            }
        )
    }
}

/**
 * The text field sits in a Box over its placeholder, and the placeholder is drawn only while the
 * value is empty. The caller owns the value, and every edit goes through onValueChange.
 */
@Composable
fun ChatSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(FieldBackground)
            .border(1.dp, ChatFieldBorder, RoundedCornerShape(14.dp))
            .padding(start = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = StrokeIcons.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextMuted
        )
        Spacer(Modifier.width(10.dp))
        // The weighted Box takes all the width between the search icon and the trailing slot, so
        // the field grows with the row.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            if (value.isEmpty()) {
                ChatText(placeholder, TextMuted, 14.5.sp)
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.merge(TextStyle(color = TextPrimary, fontSize = 14.5.sp)),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                cursorBrush = SolidColor(ChatCursor)
            )
        }
        // The clear button sends "" through onValueChange, so the caller's own rule (such as the
        // 40-character cut) still applies. When the field is empty, a 14dp spacer mirrors the 14dp
        // start padding.
        if (value.isNotEmpty()) {
            ChatIconButton(StrokeIcons.Close, "Limpar busca", { onValueChange("") }, TextMuted)
        } else {
            Spacer(Modifier.width(14.dp))
        }
    }
}

/**
 * Builds one inbox row from a conversation. Unread state changes the name weight, the timestamp
 * colour and weight, the preview styling, and whether a badge appears.
 */
@Composable
private fun ConversationRow(
    conversation: ChatConversation,
    onClick: () -> Unit
) {
    // A null unreadCount is treated as zero, so a conversation without a count shows no badge and
    // no bold name.
    val unread = conversation.unreadCount ?: 0
    val hasUnread = unread > 0
    val name = conversation.displayName()
    // The last message is trimmed, and a body that is blank after trimming counts as missing, so
    // whitespace-only text falls back to a placeholder.
    val lastBody = conversation.lastMessageBody?.trim()?.takeIf { it.isNotBlank() }
    // A media message without text is shown as an unavailable-media placeholder.
    val mediaUnavailable = lastBody == null &&
        (conversation.lastMessageType == "media" || conversation.lastMessageType == "mixed")
    // Real text wins over everything else. A missing body on a "media" or "mixed" message shows
    // the unavailable-media text, and any other missing body shows "Conversa iniciada".
    val preview = lastBody
        ?: if (mediaUnavailable) {
            "Mensagem de mídia indisponível"
        } else {
            "Conversa iniciada"
        }
    // Formatting reruns only when lastMessageAt changes. A null result hides the timestamp and its
    // spacer.
    val timestamp = remember(conversation.lastMessageAt) { formatChatTimestamp(conversation.lastMessageAt) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Abrir conversa com $name", role = Role.Button, onClick = onClick)
            .heightIn(min = 72.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChatAvatar(
            name = name,
            avatarUrl = ImageUrls.resolve(conversation.otherAvatarUrl),
            size = 52.dp,
            online = conversation.otherOnline == true
        )
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChatText(
                    name,
                    TextPrimary,
                    15.5.sp,
                    Modifier.weight(1f),
                    if (hasUnread) FontWeight.Bold else FontWeight.SemiBold
                )
                if (timestamp != null) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = timestamp,
                        color = if (hasUnread) ChatAccent else TextMuted,
                        fontSize = 12.sp,
                        fontWeight = if (hasUnread) FontWeight.SemiBold else FontWeight.Normal,
                        maxLines = 1
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = preview.replace('\n', ' '),
                    modifier = Modifier.weight(1f),
                    color = when {
                        // The media placeholder check comes before the unread check, so a
                        // media-only unread message is still drawn muted and italic, never in the
                        // unread colour.
                        mediaUnavailable -> TextMuted.copy(alpha = 0.8f)
                        hasUnread -> TextSecondary
                        else -> TextMuted
                    },
                    fontSize = 13.5.sp,
                    fontStyle = if (mediaUnavailable) FontStyle.Italic else FontStyle.Normal,
                    fontWeight = if (hasUnread && !mediaUnavailable) FontWeight.Medium else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (hasUnread) {
                    Spacer(Modifier.width(10.dp))
                    ChatUnreadBadge(unread)
                }
            }
        }
    }
}

/**
 * Shows a pending follow request with a decline icon and an accept pill. The caller wires both
 * buttons to respondToFollowRequest, with true or false.
 */
@Composable
private fun FollowRequestRow(
    user: FollowUser,
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChatAvatar(name = user.displayName(), avatarUrl = user.displayAvatar(), size = 44.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            ChatText(user.displayName(), TextPrimary, 14.5.sp, fontWeight = FontWeight.SemiBold)
            // The subtitle shows the username with an "@" prefix, or a generic "wants to follow
            // you" line when the username is null.
            ChatText(user.username?.let { "@$it" } ?: "quer seguir você", TextMuted, 12.5.sp)
        }
        ChatIconButton(
            StrokeIcons.Close,
            "Recusar pedido de ${user.displayName()}",
            onDecline,
            TextMuted
        )
        // The accept pill is a clickable Box with a button role and a labelled click action, so
        // accessibility services announce which request it accepts.
        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .clickable(
                    onClickLabel = "Aceitar pedido de ${user.displayName()}",
                    role = Role.Button,
                    onClick = onAccept
                )
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Aceitar",
                color = ChatAcceptText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

/**
 * Lists the user's connections for starting a chat. It offers a search, an empty message, a
 * no-match message, or a list up to 440dp tall. Tapping a row records its key and asks the caller
 * to open the conversation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NewChatSheet(
    users: List<FollowUser>,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onStart: (FollowUser) -> Unit
) {
    // skipPartiallyExpanded opens the sheet at full height, with no half-open step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Plain remember is used here, so the query and the tapped key reset each time the sheet
    // leaves composition, which happens when showNewChat turns false.
    var query by remember { mutableStateOf("") }
    var startingKey by remember { mutableStateOf<String?>(null) }
    // The filter follows the same rule as the inbox search: the needle is trimmed, a leading "@"
    // is removed, and display name or username are matched ignoring case.
    val filtered = remember(users, query) {
        val needle = query.trim().removePrefix("@")
        if (needle.isBlank()) users else users.filter {
            it.displayName().contains(needle, true) || it.username?.contains(needle, true) == true
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SheetBackground,
        contentColor = TextPrimary,
        scrimColor = ScrimColor
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
            Text(
                text = "Nova conversa",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 26.sp
            )
            Text(
                text = "Quem você segue ou te segue",
                modifier = Modifier.padding(start = 20.dp, top = 2.dp, end = 20.dp, bottom = 12.dp),
                color = TextMuted,
                fontSize = 13.sp
            )

            if (users.isNotEmpty()) {
                ChatSearchField(
                    value = query,
                    onValueChange = { v -> query = v.take(40) },
                    placeholder = "Buscar por nome ou @usuário",
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                Spacer(Modifier.height(8.dp))
            }

            when {
                // The branches are checked in order. No connections at all shows guidance text,
                // connections that all miss the search show a no-match line, and otherwise the
                // list is shown.
                users.isEmpty() -> Text(
                    text = "Você ainda não tem conexões. Siga alguém na comunidade e, quando a pessoa aprovar, ela aparece aqui.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    color = TextMuted,
                    fontSize = 13.5.sp,
                    lineHeight = 19.sp
                )
                filtered.isEmpty() -> Text(
                    text = "Ninguém encontrado para “${query.trim()}”.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    color = TextMuted,
                    fontSize = 13.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                else -> LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 440.dp)) {
                    // De-duplication runs inside the LazyColumn builder, keyed by id, then
                    // username, then "". Two users with neither value collapse into one row, which
                    // keeps the item keys unique.
                    var uniqueUsers = filtered
                    if (uniqueUsers.size >= 2) {
                        val seen = HashSet<String>(uniqueUsers.size * 2)
                        val unique = ArrayList<FollowUser>(uniqueUsers.size)
                        var hadDuplicate = false
                        for (user in uniqueUsers) {
                            if (seen.add(user.id ?: user.username ?: "")) {
                                unique.add(user)
                            } else {
                                hadDuplicate = true
                            }
                        }
                        if (hadDuplicate) uniqueUsers = unique
                    }
                    items(uniqueUsers, key = { it.id ?: it.username ?: "" }) { user ->
                        val userKey = user.id ?: user.username ?: ""
                        // isLoading blocks taps on every row, but the spinner appears only on the
                        // row whose key was stored last. For example, tapping a user with id "7"
                        // stores "7", and only that row spins while openingConversation is true.
                        val isStarting = isLoading && startingKey == userKey
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !isLoading) {
                                    // The key is stored before onStart runs, so the right row
                                    // already shows the spinner when the loading state arrives.
                                    startingKey = userKey
                                    onStart(user)
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ChatAvatar(name = user.displayName(), avatarUrl = user.displayAvatar(), size = 44.dp)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                ChatText(user.displayName(), TextPrimary, 14.5.sp, fontWeight = FontWeight.SemiBold)
                                ChatText(user.username?.let { "@$it" } ?: "seguidor", TextMuted, 12.5.sp)
                            }
                            if (isStarting) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = TextMuted,
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders a section heading in upper case on a single line, with letter spacing and the muted text
 * colour.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text.uppercase(),
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 6.dp),
        color = TextMuted,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp,
        maxLines = 1
    )
}
