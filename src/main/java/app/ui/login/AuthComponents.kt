/*
 * Shared Compose pieces for the login flow. authScreen is the frame: it colors the system bars,
 * pins a top bar with the logo and back button, and places caller content in a scrolling column
 * capped at 440dp that moves up for the navigation bar and keyboard. The buttons, text field,
 * divider, intro text, verification card and error banner are placed inside that content. Both
 * action buttons accept clicks only when authEnabled is true and loading is false. AuthError reads
 * the message text to decide between an account-suspended state, a device-limit state and a plain
 * banner.
 */
package app.ui.login

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import java.text.Normalizer
import app.R
import components.AccountSuspendedState
import components.BrandLogo
import components.DeviceLimitState
import icons.AppIcons
import theme.AppShapes
import theme.errorColor
import theme.fieldColor
import theme.fieldFocusedColor
import theme.focusColor
import theme.hintColor
import theme.primaryColor
import theme.primaryTextColor
import theme.subtitleColor
import theme.themeBackground
import theme.themeSurface

/**
 * Full-width white pill with a fixed height of 52dp. While loading, the logo and label give way to
 * a small spinner. Because the surface is also disabled then, repeated taps during a sign-in are
 * ignored.
 */
@Composable
fun google(label: String = "Continuar com Google", loading: Boolean = false, authEnabled: Boolean = true, onClick: () -> Unit) {
    val modifier = Modifier.fillMaxWidth().height(52.dp)
    // Both conditions must hold. For example, authEnabled true with loading true gives false, and
    // authEnabled false with loading false also gives false.
    val clickEnabled = authEnabled && !loading
    Surface(onClick = onClick, modifier = modifier, enabled = clickEnabled, shape = AppShapes.button, color = Color.White) {
        Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF3C4043), strokeWidth = 2.dp)
            } else {
                Image(painter = painterResource(id = R.drawable.ic_google), contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = label, color = Color(0xFF1F1F1F), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Emits two Texts with no container of its own, so their arrangement depends on the caller's
 * scope. Inside authScreen's column they stack. The title is cut to one line with an ellipsis,
 * while the subtitle wraps and is centered.
 */
@Composable
fun authIntro(title: String, subtitle: String) {
    Text(text = title, modifier = Modifier.fillMaxWidth(), color = primaryTextColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleLarge)
    Text(text = subtitle, modifier = Modifier.fillMaxWidth().padding(top = 7.dp), color = subtitleColor, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 18.sp)
}

@Composable
fun orDivider(label: String = "ou") {
    // The two weighted lines split the width left after the label equally, which keeps the label
    // centered however long it is.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.weight(1f).height(1.dp).background(Color.White.copy(alpha = 0.12f)))
        Text(text = label, modifier = Modifier.padding(horizontal = 12.dp), color = subtitleColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Box(modifier = Modifier.weight(1f).height(1.dp).background(Color.White.copy(alpha = 0.12f)))
    }
}

/**
 * Follows the same enabled rule as the Google button. The disabled colors therefore apply both
 * when auth is turned off and during loading. In the loading case the spinner keeps its own
 * explicit color on the dimmed container.
 */
@Composable
fun primaryButton(text: String, loading: Boolean, authEnabled: Boolean, onClick: () -> Unit) {
    val modifier = Modifier.fillMaxWidth().height(52.dp)
    val colors = ButtonDefaults.buttonColors(containerColor = primaryColor, contentColor = primaryTextColor, disabledContainerColor = Color.White.copy(alpha = 0.11f), disabledContentColor = subtitleColor)
    val clickEnabled = authEnabled && !loading
    Button(onClick = onClick, modifier = modifier, enabled = clickEnabled, shape = AppShapes.button, colors = colors, contentPadding = PaddingValues(horizontal = 18.dp)) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(21.dp), color = primaryTextColor, strokeWidth = 2.dp)
        } else {
            Text(text = text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Calls systemBars before drawing. The top bar sits outside the scroll area, so it stays fixed
 * while the content scrolls. imePadding on the outer column shrinks the whole area when the
 * keyboard opens, so focused fields can scroll into view.
 */
@Composable
fun authScreen(onBackClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    systemBars()
    Column(modifier = Modifier.fillMaxSize().background(themeBackground).navigationBarsPadding().imePadding()) {
        topBar(onBackClick)
        // The padding comes after verticalScroll, so it belongs to the scrolled content and
        // scrolls with it rather than framing the viewport.
        val contentModifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(top = 20.dp, bottom = 28.dp)
        Column(modifier = contentModifier, horizontalAlignment = Alignment.CenterHorizontally) {
            // widthIn before fillMaxWidth means the column fills the width only up to 440dp. For
            // example, a 600dp screen leaves 568dp after the 16dp side padding, so this column is
            // 440dp wide and centered.
            Column(modifier = Modifier.widthIn(max = 440.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                content()
            }
        }
    }
}

/**
 * Single-line outlined field in the auth theme. Error state drives the border, label, cursor and
 * leading icon tint. The message below the field is a separate choice, made from isError and error
 * together.
 */
@Composable
fun authTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    error: String? = null
) {
    // Text appears only when both are set. isError true with a null error gives red styling and no
    // message. An error string with isError false shows nothing at all.
    val visibleError = if (error != null && isError) error else null
    val supportingText: (@Composable () -> Unit)? = if (visibleError == null) null else {
        { Text(text = visibleError, color = errorColor, fontSize = 12.sp) }
    }
    // The caller's modifier comes first, so the full width and the 56dp minimum height are applied
    // on top of whatever it sets.
    val textModifier = modifier.fillMaxWidth().heightIn(min = 56.dp)
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = primaryTextColor,
        unfocusedTextColor = primaryTextColor,
        focusedContainerColor = fieldFocusedColor,
        unfocusedContainerColor = fieldColor,
        errorContainerColor = fieldColor,
        cursorColor = focusColor,
        errorCursorColor = errorColor,
        focusedBorderColor = focusColor,
        unfocusedBorderColor = Color.White.copy(alpha = 0.1f),
        errorBorderColor = errorColor,
        focusedLabelColor = hintColor,
        unfocusedLabelColor = subtitleColor,
        errorLabelColor = errorColor
    )
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = textModifier, label = { Text(text = label, fontSize = 13.sp) }, leadingIcon = {
        Icon(imageVector = leadingIcon, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (isError) errorColor else hintColor)
    }, trailingIcon = trailingIcon, supportingText = supportingText, isError = isError, visualTransformation = visualTransformation, keyboardOptions = keyboardOptions, singleLine = true, shape = RoundedCornerShape(14.dp), colors = colors)
}

/**
 * The 40dp spacer on the left mirrors the 40dp back button on the right, so the logo in the
 * weighted middle box is centered on the whole bar. The background is set before
 * statusBarsPadding, so the surface color also extends under the status bar.
 */
@Composable
private fun topBar(onBackClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().background(themeSurface).statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.size(40.dp))
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            BrandLogo(size = 42.dp, backgroundColor = themeSurface)
        }
        IconButton(onClick = onBackClick, modifier = Modifier.size(40.dp).background(Color.Black.copy(alpha = 0.13f), CircleShape)) {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = primaryTextColor)
        }
    }
}

/**
 * The whole card is clickable. With a blank or whitespace-only email it shows a prompt asking for
 * the email instead of an address.
 */
@Composable
fun verificationPrompt(email: String, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), shape = RoundedCornerShape(14.dp), color = primaryColor.copy(alpha = 0.1f), border = BorderStroke(1.dp, primaryColor.copy(alpha = 0.24f))) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = AppIcons.mail, contentDescription = null, modifier = Modifier.size(18.dp), tint = primaryColor)
            Spacer(modifier = Modifier.width(9.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "Conta aguardando c\u00f3digo", color = primaryTextColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                val visibleEmail = if (email.isBlank()) "Informe seu email para verificar" else email
                Text(text = visibleEmail, color = subtitleColor, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Icon(imageVector = AppIcons.chevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = subtitleColor)
        }
    }
}

/**
 * Shows nothing for a null or blank message. The checks run in order, so a message that mentions
 * both suspension and a device limit shows the suspended state. Both special states are shown with
 * their action hidden.
 */
@Composable
fun AuthError(error: String?) {
    if (error == null || error.isBlank()) return
    // Strip diacritics so keyword matching works with or without accents.
    val normalized = Normalizer.normalize(error, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase()
    if (normalized.contains("suspensa") || normalized.contains("suspended")) {
        AccountSuspendedState(onAction = null, showAction = false)
        return
    }
    // Because these are substring checks, "limite de dispositivos" also matches the singular
    // phrase.
    if (normalized.contains("limite de dispositivo") || normalized.contains("limite de aparelho") || normalized.contains("device limit")) {
        // Reads the first run of digits from the original message. For example, "Limite de
        // dispositivos atingido (3)" gives 3. With no digits, or a digit run too large for an Int,
        // the limit is null.
        val limit = Regex("\\d+").find(error)?.value?.toIntOrNull()
        DeviceLimitState(limit, onAction = null, showAction = false)
        return
    }
    // The fallback banner shows the message exactly as passed in, not the normalized copy used for
    // matching.
    val modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
    Surface(modifier = modifier, shape = RoundedCornerShape(12.dp), color = errorColor.copy(alpha = 0.1f), border = BorderStroke(1.dp, errorColor.copy(alpha = 0.28f))) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            Icon(imageVector = AppIcons.warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = errorColor)
            Spacer(modifier = Modifier.width(9.dp))
            Text(text = error, modifier = Modifier.weight(1f), color = primaryTextColor.copy(alpha = 0.88f), fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

@Composable
private fun systemBars() {
    val context = LocalContext.current
    val activity = context.findActivity() ?: return
    // Keyed on the activity, so the colors are applied when the screen enters composition and
    // again only if the activity changes. The empty onDispose leaves these colors in place after
    // the screen leaves.
    DisposableEffect(activity) {
        val window = activity.window
        window.statusBarColor = themeSurface.toArgb()
        window.navigationBarColor = themeBackground.toArgb()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // false means the bar icons are drawn for a dark background, matching the dark theme
        // colors set above.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        onDispose { }
    }
}

/**
 * Walks the ContextWrapper chain through baseContext until it meets an Activity. It returns null
 * once the chain reaches a context that is not a wrapper.
 */
fun Context.findActivity(): Activity? {
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}
