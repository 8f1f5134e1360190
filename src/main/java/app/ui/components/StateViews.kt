/*
 * Compose views for empty, error, account and offline screens, all drawn by AppStateView as an
 * icon circle, a title, an optional message and up to two pill buttons. The wrappers
 * (AppEmptyState, AppErrorState, TitleNotFoundState, AccountSuspendedState, DeviceLimitState) pick
 * copy, tone and icon, build StateAction values and hand them to AppStateView. AppErrorState also
 * works out an ErrorType from its inputs and ConnectivityState, swaps in that type's copy from
 * presentation(), and re-runs a retry action when the connection returns. Button labels go through
 * isRetryText and retryActionLabel, so every retry wording shows as the same label with the retry
 * icon.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.errormessages.ConnectivityState
import app.errormessages.ErrorType
import app.ui.icons.AppIcons
import app.icons.StrokeIcons
import app.ui.theme.AppPalette
import app.ui.theme.TextLineBreak
import java.text.Normalizer

/**
 * Shared empty, error, account and offline state views.
 */

// region LOCAL STATE ATOMS

/** Primary CTA: filled pill button with an optional leading icon. */
@Composable
fun StatePrimaryButton(
    action: StateAction,
    modifier: Modifier = Modifier,
    containerColor: Color = AppPalette.Accent,
    contentColor: Color = Color.White
) {
    // RoundedCornerShape(50) means 50 percent corners, so the 46 dp button becomes a pill, and
    // widthIn keeps short labels at least 168 dp wide.
    Button(
        onClick = action.onClick,
        modifier = modifier
            .height(46.dp)
            .widthIn(min = 168.dp),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        contentPadding = PaddingValues(horizontal = 20.dp)
    ) {
        // The icon and its 8 dp gap are added together, so a button without an icon has no stray
        // leading space.
        if (action.icon != null) {
            Icon(
                action.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // 14.5.dp.value.sp takes the raw float of the Dp, so the label is 14.5 sp; the label stays
        // on one line and is cut with an ellipsis.
        Text(
            text = action.label,
            fontSize = 14.5.dp.value.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/** Outlined secondary CTA with an optional leading icon. */
@Composable
fun StateSecondaryButton(
    action: StateAction,
    modifier: Modifier = Modifier
) {
    // Matches the primary button's height, minimum width and pill shape, so the two stack at the
    // same size in AppStateView; only the colors, border, padding and label weight differ.
    OutlinedButton(
        onClick = action.onClick,
        modifier = modifier
            .height(46.dp)
            .widthIn(min = 168.dp),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AppPalette.TextPrimary),
        border = BorderStroke(
            1.dp,
            Color.White.copy(alpha = 0.16f)
        ),
        contentPadding = PaddingValues(horizontal = 18.dp)
    ) {
        if (action.icon != null) {
            Icon(
                action.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = action.label,
            fontSize = 14.dp.value.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

// region STATE VIEW

/** Shared vertical state layout keeps icon, copy, and actions aligned. */
@Composable
fun AppStateView(
    icon: ImageVector,
    tone: StatusTone,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    primary: StateAction? = null,
    secondary: StateAction? = null,
    fillMaxSize: Boolean = true
) {
    // The caller's modifier comes first and the sizing is chained after it. With fillMaxSize the
    // column fills the screen with 24 dp vertical padding; otherwise it only fills the width with
    // 36 dp, for use inside lists or other layouts.
    Column(
        modifier = modifier.then(
            if (fillMaxSize) {
                Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 24.dp)
            } else {
                Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 36.dp)
            }
        ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The size is set before clip and background, so the tinted circle is exactly 80 dp; the
        // border is drawn with the same CircleShape so it follows the clipped edge.
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(tone.containerColor)
                .border(1.dp, tone.borderColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = tone.iconColor
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = title,
            color = AppPalette.TextPrimary,
            fontSize = 21.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp,
            style = LocalTextStyle.current.copy(lineBreak = TextLineBreak)
        )
        // A blank message drops both the text and its spacer, so the buttons sit 18 dp under the
        // title instead of leaving an empty gap.
        if (message.isNotBlank()) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = message,
                modifier = Modifier.widthIn(max = 340.dp),
                color = AppPalette.TextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                style = LocalTextStyle.current.copy(lineBreak = TextLineBreak)
            )
        }
        // The button column and its top spacer appear only when at least one action exists; the
        // primary button is always placed above the secondary one.
        if (primary != null || secondary != null) {
            Spacer(modifier = Modifier.height(18.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (primary != null) {
                    StatePrimaryButton(primary)
                }
                if (secondary != null) {
                    StateSecondaryButton(secondary)
                }
            }
        }
    }
}

/**
 * Inline one-line status: isError switches the icon, its spoken description and the tint of both
 * icon and text between the error and success palette colors.
 */
@Composable
fun StatusMessage(
    text: String,
    isError: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        Icon(
            if (isError) AppIcons.Error else AppIcons.Success,
            contentDescription = if (isError) "Erro" else "Sucesso",
            modifier = Modifier.size(16.dp),
            tint = if (isError) AppPalette.Error else AppPalette.Success
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = if (isError) AppPalette.Error else AppPalette.Success,
            fontSize = 13.sp
        )
    }
}

// region EMPTY STATE

@Composable
fun AppEmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
    tone: StatusTone = StatusTone.Invite,
    actionIcon: ImageVector? = null,
    secondaryActionText: String? = null,
    onSecondaryActionClick: (() -> Unit)? = null,
    secondaryActionIcon: ImageVector? = null,
    fillMaxSize: Boolean = true
) {
    // An action is built only when both its label and its callback are given, so a label without a
    // handler shows no button. A given actionIcon takes precedence over the retry icon that the
    // label would otherwise get.
    val primary = if (actionText != null && onActionClick != null) {
        val label = retryActionLabel(actionText)
        StateAction(label, onActionClick, actionIcon ?: label.retryIcon())
    } else {
        null
    }
    val secondary = if (secondaryActionText != null && onSecondaryActionClick != null) {
        val label = retryActionLabel(secondaryActionText)
        StateAction(label, onSecondaryActionClick, secondaryActionIcon ?: label.retryIcon())
    } else {
        null
    }
    AppStateView(
        icon = icon,
        tone = tone,
        title = title,
        message = message,
        modifier = modifier,
        primary = primary,
        secondary = secondary,
        fillMaxSize = fillMaxSize
    )
}

// region ERROR STATE

/**
 * Error state that resolves its [ErrorType] from [errorType], [error], [message] or [title].
 * When [preferTypedCopy] is set, connectivity, server, timeout and session errors use the
 * typed copy instead of the given title and message.
 */
@Composable
fun AppErrorState(
    title: String,
    message: String,
    actionText: String,
    onActionClick: () -> Unit,
    secondaryActionText: String? = null,
    onSecondaryActionClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    errorType: ErrorType? = null,
    error: Throwable? = null,
    icon: ImageVector? = null,
    tone: StatusTone? = null,
    actionIcon: ImageVector? = null,
    secondaryActionIcon: ImageVector? = null,
    preferTypedCopy: Boolean = true,
    fillMaxSize: Boolean = true
) {
    // The connectivity state is collected here so that a change in connection state recomposes the
    // view and is a key of the type resolution below.
    val isOnline by ConnectivityState.isOnline.collectAsState()
    // An explicit errorType is used as given and skips the offline override. Otherwise each source
    // is tried in turn and a Generic result falls through to the next; title is the last source,
    // so its answer is used even when it is Generic.
    val resolvedType = remember(error, errorType, message, title, isOnline) {
        errorType ?: run {
            // Example: with no throwable and a message that fromMessage maps to Server, detection
            // stops there; if the device is offline at that moment, the override below turns it
            // into Offline.
            val detected = ErrorType.fromThrowable(error).takeUnless { it == ErrorType.Generic }
                ?: ErrorType.fromMessage(message).takeUnless { it == ErrorType.Generic }
                ?: ErrorType.fromMessage(title)
            // Without a connection, vague failures are reported as being offline.
            if (!isOnline && detected in setOf(ErrorType.Generic, ErrorType.Server, ErrorType.Timeout)) {
                ErrorType.Offline
            } else {
                detected
            }
        }
    }
    // The typed copy is always computed, because it supplies the fallback text, icon and tone even
    // when the caller's own title and message are shown.
    val copy = resolvedType.presentation()
    // Only these four types replace the caller's text. NotFound and Generic keep the given title
    // and message whenever they are not blank.
    val useTypedCopy = preferTypedCopy &&
        resolvedType in setOf(ErrorType.Offline, ErrorType.Server, ErrorType.Timeout, ErrorType.SessionExpired)
    // Example: with preferTypedCopy false, a title of "Falha" and a blank message, the title stays
    // "Falha" and the message comes from the resolved type's copy.
    val resolvedTitle = if (!useTypedCopy && title.isNotBlank()) title else copy.title
    val resolvedMessage = if (useTypedCopy || message.isBlank()) copy.message else message

    // The effect below is keyed only on isRetry, so it reads the click handler through this
    // updated state; it then calls the newest lambda without restarting the collection on every
    // recomposition.
    val currentOnActionClick by rememberUpdatedState(onActionClick)
    val isRetry = actionText.isRetryText()
    // A retry action runs again by itself once the connection comes back after being lost.
    LaunchedEffect(isRetry) {
        // For non-retry labels the effect ends at once, so only retry buttons re-run on their own.
        if (!isRetry) return@LaunchedEffect
        // Starting from the current value means a screen that first appears while offline retries
        // on the first online emission. A screen that starts online does nothing until the
        // connection has dropped at least once.
        var wasOffline = !ConnectivityState.isOnline.value
        // isOnline is a StateFlow, as collectAsState without an initial value requires, so it
        // emits the current value first and then only changes. collect never returns; the loop
        // ends when the composable leaves or isRetry changes.
        ConnectivityState.isOnline.collect { online ->
            if (!online) {
                wasOffline = true
            } else if (wasOffline) {
                wasOffline = false
                currentOnActionClick()
            }
        }
    }

    // The primary action always exists here, because actionText and onActionClick are required.
    // Retry wordings are turned into the shared label, which then gets the retry icon unless
    // actionIcon is given.
    val primaryLabel = retryActionLabel(actionText)
    val primary = StateAction(primaryLabel, onActionClick, actionIcon ?: primaryLabel.retryIcon())
    val secondary = if (secondaryActionText != null && onSecondaryActionClick != null) {
        val label = retryActionLabel(secondaryActionText)
        StateAction(label, onSecondaryActionClick, secondaryActionIcon ?: label.retryIcon())
    } else {
        null
    }
    AppStateView(
        icon = icon ?: copy.icon,
        tone = tone ?: copy.tone,
        title = resolvedTitle,
        message = resolvedMessage,
        modifier = modifier,
        primary = primary,
        secondary = secondary,
        fillMaxSize = fillMaxSize
    )
}

// region TITLE NOT FOUND

/**
 * Shown when a title is no longer available. Offers similar titles when
 * [onRelated] is provided, otherwise a way back.
 */
@Composable
fun TitleNotFoundState(
    onRelated: (() -> Unit)?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onHome: (() -> Unit)? = null,
    fillMaxSize: Boolean = true
) {
    val icon = StrokeIcons.NotFound
    val tone = StatusTone.Neutral
    val title = "Este t\u00edtulo saiu do ar"
    // The message depends only on whether onRelated exists, so it matches the button shown below
    // it.
    val message = when {
        onRelated != null -> "Ele pode voltar em breve. Veja algo parecido enquanto isso."
        else -> "Ele pode voltar em breve. Enquanto isso, tem muito mais no cat\u00e1logo."
    }
    // With onRelated, the primary button shows related titles and "Voltar" becomes the secondary
    // button. Without it, "Voltar" moves up to primary and the secondary slot goes to onHome, or
    // stays empty.
    val primary = if (onRelated != null) StateAction("Ver parecidos", onRelated) else StateAction("Voltar", onBack)
    val secondary = when {
        onRelated != null -> StateAction("Voltar", onBack)
        onHome != null -> StateAction("Ir para o in\u00edcio", onHome)
        else -> null
    }
    AppStateView(
        icon = icon,
        tone = tone,
        title = title,
        message = message,
        primary = primary,
        secondary = secondary,
        modifier = modifier,
        fillMaxSize = fillMaxSize
    )
}

// region ERROR PRESENTATION

fun String?.isRetryText(): Boolean {
    // A null label is never a retry label.
    val text = this ?: return false
    val normalized = text.normalizeLabel()
    // The comparison runs on the normalized label, so case, diacritics, surrounding spaces and
    // trailing dots or exclamation marks do not matter; "Tentar novamente!" matches as "tentar
    // novamente".
    return normalized == "tentar novamente" ||
        normalized == "tentar de novo" ||
        normalized == "tentar" ||
        normalized == "recarregar" ||
        normalized == "atualizar" ||
        normalized == "retry" ||
        normalized == "carregar novamente"
}

/**
 * Every matching wording is displayed as "Tentar de novo", and any other text passes through
 * unchanged.
 */
fun retryActionLabel(text: String): String =
    if (text.isRetryText()) "Tentar de novo" else text

/**
 * Applied to the label after retryActionLabel, which is "Tentar de novo" for any retry wording and
 * still passes isRetryText, so retry buttons get the retry icon and others get none.
 */
private fun String.retryIcon(): ImageVector? =
    if (isRetryText()) StrokeIcons.Retry else null

/**
 * NFD splits accented letters into base letter plus combining mark, and the \p{Mn} regex removes
 * the marks, so "á" becomes "a". Whitespace is trimmed before the dots and exclamation marks are
 * stripped from both ends.
 */
private fun String.normalizeLabel(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{Mn}+".toRegex(), "")
        .lowercase()
        .trim()
        .trim('.', '!')

/**
 * A when expression without else must cover every ErrorType, so every resolved type has an icon,
 * tone, title and message.
 */
fun ErrorType.presentation(): ErrorKindCopy = when (this) {
    ErrorType.Offline -> ErrorKindCopy(
        icon = StrokeIcons.Offline,
        tone = StatusTone.Warning,
        title = "Voc\u00ea est\u00e1 sem internet",
        message = "Confira o Wi-Fi ou os dados m\u00f3veis. Quando voltar, a gente recarrega sozinho."
    )
    ErrorType.Server -> ErrorKindCopy(
        icon = StrokeIcons.ServerError,
        tone = StatusTone.Warning,
        title = "Estamos com instabilidade",
        message = "N\u00e3o \u00e9 com voc\u00ea. Tente de novo em alguns minutos."
    )
    ErrorType.Timeout -> ErrorKindCopy(
        icon = StrokeIcons.Timeout,
        tone = StatusTone.Warning,
        title = "Demorou mais que o normal",
        message = "A conex\u00e3o est\u00e1 lenta agora. Tente de novo em instantes."
    )
    ErrorType.NotFound -> ErrorKindCopy(
        icon = StrokeIcons.NotFound,
        tone = StatusTone.Neutral,
        title = "N\u00e3o encontramos isso",
        message = "Pode ter sa\u00eddo do ar. Volte e tente outro caminho."
    )
    // The only case with the Account tone; NotFound uses Neutral, and the other cases share
    // Warning.
    ErrorType.SessionExpired -> ErrorKindCopy(
        icon = StrokeIcons.SessionExpired,
        tone = StatusTone.Account,
        title = "Sua sess\u00e3o terminou",
        message = "Por seguran\u00e7a, entre de novo na sua conta."
    )
    ErrorType.Generic -> ErrorKindCopy(
        icon = StrokeIcons.Alert,
        tone = StatusTone.Warning,
        title = "Algo deu errado",
        message = "N\u00e3o foi poss\u00edvel carregar agora. Tente de novo."
    )
}

/** Account is suspended; surface a support CTA when one is available. */
@Composable
fun AccountSuspendedState(
    onSupport: (() -> Unit)?,
    modifier: Modifier = Modifier,
    fillMaxSize: Boolean = true
) {
    // With no support callback the state shows no buttons at all, since secondary is always null.
    AppStateView(
        icon = StrokeIcons.Blocked,
        tone = StatusTone.Block,
        title = "Sua conta está suspensa",
        message = "Fale com o suporte para entender o motivo e resolver.",
        primary = onSupport?.let { StateAction("Falar com o suporte", it) },
        secondary = null,
        modifier = modifier,
        fillMaxSize = fillMaxSize
    )
}

/** Shown when the plan's device limit is reached. */
@Composable
fun DeviceLimitState(
    limit: Int?,
    onManage: (() -> Unit)?,
    modifier: Modifier = Modifier,
    fillMaxSize: Boolean = true
) {
    // A null, zero or negative limit falls back to the wording without a number.
    val message = when {
        limit != null && limit > 0 -> {
            // The noun follows the count: a limit of 1 gives "1 aparelho" and a limit of 3 gives
            // "3 aparelhos".
            val plural = if (limit == 1) "aparelho" else "aparelhos"
            "Seu plano permite $limit $plural. Desconecte um para continuar aqui."
        }
        else -> "Seu plano chegou ao limite de aparelhos. Desconecte um para continuar aqui."
    }
    AppStateView(
        icon = StrokeIcons.Devices,
        tone = StatusTone.Account,
        title = "Limite de aparelhos atingido",
        message = message,
        primary = onManage?.let { StateAction("Gerenciar aparelhos", it) },
        secondary = null,
        modifier = modifier,
        fillMaxSize = fillMaxSize
    )
}

// region OFFLINE STRIP

@Composable
fun OfflineStrip(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One warning color is shared by the icon, the border and the retry label so they read as one
    // group.
    val warning = Color(0xFFE8A94F)
    // Modifier order builds two layers. The first background and statusBarsPadding cover the full
    // width, including the status bar area; the padding after them insets the clipped, bordered
    // pill, and the last padding spaces the content inside the pill.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .background(AppPalette.Background)
            .statusBarsPadding()
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF393127))
            .border(1.dp, warning.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .padding(start = 12.dp, top = 2.dp, end = 4.dp, bottom = 2.dp)
    ) {
        Icon(
            imageVector = StrokeIcons.Offline,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = warning
        )
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) gives the message all the width the icon and button leave, so the retry
        // button stays at the right edge.
        Text(
            text = "Sem internet \u00b7 mostrando o que j\u00e1 estava carregado",
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 8.dp),
            color = Color(0xFFF3DCB4),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 17.sp
        )
        // Unlike AppErrorState, this button only calls onRetry when tapped; it does not retry by
        // itself when the connection returns.
        TextButton(
            onClick = onRetry,
            modifier = Modifier.height(40.dp),
            contentPadding = PaddingValues(horizontal = 12.dp)
        ) {
            Text(
                text = "Tentar de novo",
                color = warning,
                maxLines = 1
            )
        }
    }
}
