/*
 * Renders a Compose screen for editing the text of an existing community post or reply; for posts
 * it also edits the spoiler flag, and any attached media is only displayed. Text and spoiler state
 * start from the initial arguments, and every text value passes through limitText with
 * POST_TEXT_LIMIT. The Save button is gated by canSubmit and calls submit. submit launches a
 * coroutine that sends the trimmed content to updateReply or updatePost. On success it emits route
 * events for the feed and the parent post and then calls onBackClick; on failure it stores a
 * message that appears above the button.
 */
package app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.CommunityMediaView
import components.TextLimitHint
import components.limitText
import app.icons.IconCatalog
import app.events.RouteEvents
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.theme.MiritroPalette
import kotlinx.coroutines.launch

/**
 * One limit is used in three places: it clips the initial content and every keystroke through
 * limitText, it is checked again in canSubmit, and TextLimitHint shows the count against it.
 */
private const val POST_TEXT_LIMIT = 500

@Composable
fun CommunityEditScreen(
    target: String,
    targetId: String,
    parentPostId: String,
    initialContent: String,
    initialSpoiler: Boolean,
    existingMediaUrl: String?,
    onBackClick: () -> Unit
) {
    // Only the exact string "reply" selects reply mode; any other target is edited as a post,
    // which shows the spoiler switch and sends is_spoiler.
    val isReply = target == "reply"
    // The keys are targetId and initialContent, so opening another item or passing new initial
    // text resets the field. Otherwise the edited text survives recomposition.
    val text = remember(targetId, initialContent) { mutableStateOf(limitText(initialContent, POST_TEXT_LIMIT)) }
    // This is keyed the same way, so the toggle resets to initialSpoiler when the target changes.
    val spoiler = remember(initialSpoiler, targetId) { mutableStateOf(initialSpoiler) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // This is re-resolved on every recomposition. The result drives both canSubmit and the media
    // section below.
    val mediaUrl = ApiClient.resolveUrl(existingMediaUrl)
    val trimmed = text.value.trim()
    // The button is disabled while a save is in flight, which prevents double submits. Text must
    // be within the limit, and either the trimmed text or a resolved media URL must be non-blank.
    // For example, "   " with no media gives false, while the same text with media gives true and
    // sends empty content. The length check uses the untrimmed text.
    val canSubmit = !saving.value && text.value.length <= POST_TEXT_LIMIT && (trimmed.isNotBlank() || !mediaUrl.isNullOrBlank())

    // This local function is recreated on each composition. It reads state through the
    // MutableState holders, so it always sends the latest text and spoiler values.
    fun submit() {
        scope.launch {
            // saving is set before the request so the button disables and shows the spinner right
            // away. Any earlier error is cleared.
            saving.value = true
            error.value = null
            // runCatching turns network exceptions and the IllegalStateException thrown below into
            // a single failure result.
            val result = runCatching {
                // Content is trimmed only at send time, so leading and trailing whitespace in the
                // field is never saved. Replies send content alone, and posts also send the
                // spoiler flag.
                val payload = if (isReply) {
                    mapOf("content" to text.value.trim())
                } else {
                    mapOf("content" to text.value.trim(), "is_spoiler" to spoiler.value)
                }
                val response = if (isReply) {
                    ApiClient.apiService.updateReply(targetId, payload)
                } else {
                    ApiClient.apiService.updatePost(targetId, payload)
                }
                // A successful response without a body counts as saved
                if (!response.isSuccessful || response.body()?.success == false) {
                    throw IllegalStateException(response.body()?.message ?: ErrorMessages.responseMessage(response))
                }
            }
            // saving is reset before branching on the result, so the button becomes usable again
            // after a failure.
            saving.value = false
            result.onSuccess {
                // The feed route and the parent post route are emitted before navigating back. For
                // example, parentPostId "42" emits "community-post-42".
                RouteEvents.emitRoute("community")
                RouteEvents.emitRoute("community-post-$parentPostId")
                onBackClick()
            }
            // A fixed Portuguese text is used when the exception carries no message.
            result.onFailure { error.value = it.message ?: "Nao foi possivel salvar." }
        }
    }

    // The header row stays fixed while the column below it scrolls.
    Column(modifier = Modifier.fillMaxSize().background(MiritroPalette.backgroundColor())) {
        Row(
            modifier = Modifier.fillMaxWidth().background(MiritroPalette.backgroundColor()).statusBarsPadding().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button uses the same onBackClick callback that runs after a successful
            // save.
            IconButton(onClick = onBackClick, modifier = Modifier.size(40.dp)) {
                Icon(IconCatalog.backIcon(), contentDescription = "Voltar", tint = MiritroPalette.textPrimaryColor())
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (isReply) "Editar resposta" else "Editar post",
                    color = MiritroPalette.textPrimaryColor(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text("Ajuste seu texto antes de publicar novamente", color = MiritroPalette.textPrimaryColor().copy(alpha = .76f), fontSize = 12.sp)
            }
        }
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(MiritroPalette.cardColor()),
                border = BorderStroke(1.dp, MiritroPalette.accentColor().copy(alpha = .18f))
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("Texto", color = MiritroPalette.textPrimaryColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(10.dp))
                    // Each edit is clipped by limitText, so the length condition in canSubmit
                    // normally holds. Replies get a shorter minimum height of 4 lines against 6
                    // for posts.
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = { text.value = limitText(it, POST_TEXT_LIMIT) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Escreva seu texto") },
                        maxLines = 10,
                        minLines = if (isReply) 4 else 6,
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = MiritroPalette.textPrimaryColor(),
                            unfocusedTextColor = MiritroPalette.textPrimaryColor(),
                            focusedContainerColor = MiritroPalette.inputColor(),
                            unfocusedContainerColor = MiritroPalette.inputColor(),
                            cursorColor = MiritroPalette.accentColor(),
                            focusedBorderColor = MiritroPalette.accentColor(),
                            unfocusedBorderColor = MiritroPalette.inputColor()
                        )
                    )
                    TextLimitHint(text.value.length, POST_TEXT_LIMIT, Modifier.padding(top = 8.dp))
                    // The switch appears only for posts, which matches the payload: replies never
                    // send is_spoiler.
                    if (!isReply) {
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon takes the accent tint while the spoiler flag is on.
                            Icon(
                                IconCatalog.spoilerIcon(),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = if (spoiler.value) MiritroPalette.accentColor() else MiritroPalette.surfaceColor()
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Marcar como spoiler", modifier = Modifier.weight(1f), color = MiritroPalette.textPrimaryColor(), fontSize = 14.sp)
                            Switch(
                                checked = spoiler.value,
                                onCheckedChange = { spoiler.value = it },
                                colors = SwitchDefaults.colors(checkedThumbColor = MiritroPalette.accentColor())
                            )
                        }
                    }
                }
            }
            // Media is shown read-only because the payload never mentions it. This test is !=
            // null, whereas canSubmit uses isNullOrBlank. A blank resolved URL therefore shows
            // this section but does not allow saving empty text.
            if (mediaUrl != null) {
                Spacer(Modifier.height(14.dp))
                Text("Midia anexada", color = MiritroPalette.textPrimaryColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                CommunityMediaView(mediaUrl, maxHeight = 330.dp)
                Text(
                    "A m\u00eddia original ser\u00e1 mantida.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = MiritroPalette.surfaceColor(),
                    fontSize = 12.sp
                )
            }
            // The message stays visible until the next submit clears it.
            error.value?.let { Spacer(Modifier.height(14.dp)); Text(it, color = MiritroPalette.accentColor(), fontSize = 13.sp) }
            Spacer(Modifier.height(18.dp))
            // Taps do nothing while canSubmit is false, and that includes the whole time a save is
            // running.
            Button(
                onClick = { submit() },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = canSubmit,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MiritroPalette.accentColor(), disabledContainerColor = MiritroPalette.inputColor())
            ) {
                // While saving, a spinner replaces the icon and label.
                if (saving.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MiritroPalette.textPrimaryColor(), strokeWidth = 2.dp)
                } else {
                    Icon(IconCatalog.saveIcon(), null, Modifier.size(18.dp), tint = MiritroPalette.textPrimaryColor())
                    Spacer(Modifier.width(8.dp))
                    Text("Salvar alteracoes", color = MiritroPalette.textPrimaryColor(), fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(12.dp))
            // This centred note is static text and takes no part in the save flow.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    "Edicoes passam pela mesma moderacao da comunidade.",
                    color = MiritroPalette.surfaceColor(),
                    fontSize = 12.sp
                )
            }
        }
    }
}
