/*
 * Reads the current update info from AppUpdateManager and shows a blocking full-screen update
 * prompt, a dismissible bottom sheet, or nothing. A forced update takes precedence. The optional
 * sheet appears only while its version is not dismissed. Both update buttons call
 * AppUpdateManager.openStore. On the sheet, "Depois", the back press and a tap on the dim backdrop
 * all snooze that versionCode through the manager, then set the local dismissed flag so the sheet
 * disappears immediately. The forced screen has no way to dismiss it in this code.
 */
package app.ui.update

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.SheetSurface
import app.ui.notices.ChangelogBox
import app.ui.notices.ColorTokens
import app.ui.notices.FullScreenTakeover
import app.ui.notices.IconBadge
import app.ui.notices.NoticeIcons
import app.ui.notices.QuietButton
import app.ui.notices.WhiteButton
import app.ui.notices.formatChangelog
import app.ui.notices.sheetEdge
import app.update.AppUpdateInfo
import app.update.AppUpdateManager

@Composable
fun UpdateGate() {
    // collectAsState recomposes the gate each time the manager publishes new update info.
    val info by AppUpdateManager.updateInfo.collectAsState()
    val context = LocalContext.current
    // Whether the optional prompt was already snoozed for this version.
    var dismissed by remember(info.versionCode) { mutableStateOf(AppUpdateManager.isSnoozed(info.versionCode)) }

    when {
        // Forced is checked first, so if forced and optional are both true, the blocking screen
        // shows and the snooze state is ignored. With neither flag set, the when has no else
        // branch and renders nothing.
        info.forced -> ForceUpdateScreen(info) { openUpdateLink(context, info) }
        // dismissed is remembered per versionCode, so a new version re-reads isSnoozed. Snoozing
        // version 5 therefore does not hide the sheet for version 6.
        info.optional && !dismissed -> OptionalUpdateSheet(
            info = info,
            onUpdate = { openUpdateLinkFromSheet(context, info) },
            onLater = { dismissUpdateSheet(info) { dismissed = true } }
        )
    }
}

@Composable
private fun ForceUpdateScreen(info: AppUpdateInfo, onUpdate: () -> Unit) {
    FullScreenTakeover(
        headerColor = ColorTokens.colorFocus,
        icon = NoticeIcons.ArrowUpBar,
        iconColor = ColorTokens.colorAccent,
        title = "Atualize para continuar",
        subtitle = "Esta versão parou de funcionar. A nova leva menos de um minuto para instalar.",
        content = {
            if (info.changelog.isNotBlank()) {
                Spacer(Modifier.height(28.dp))
                // The title appends versionName only when it is non-blank, for example "NOVIDADES
                // DA VERSÃO 2.3". The raw changelog goes to ChangelogBox, unlike the sheet, which
                // passes it through formatChangelog.
                ChangelogBox(
                    title = if (info.versionName.isNotBlank()) "NOVIDADES DA VERSÃO ${info.versionName}" else "NOVIDADES DA VERSÃO",
                    content = info.changelog,
                )
            }
        },
    ) {
        // This button is the screen's only action, so the user stays here until the update info
        // changes.
        WhiteButton("Atualizar agora", onUpdate)
    }
}

@Composable
private fun OptionalUpdateSheet(
    info: AppUpdateInfo,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
) {
    // A system back press counts as "later", so it snoozes the version instead of leaving the
    // prompt.
    BackHandler(onBack = onLater)
    // The scrim covers the whole screen at 62% alpha. Its clickable uses a null indication, so a
    // tap on the backdrop dismisses the sheet with no ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF08080A).copy(alpha = 0.62f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onLater
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Modifier order matters here. The background comes before navigationBarsPadding, so the
        // surface extends under the navigation bar. heightIn comes before verticalScroll, so long
        // text scrolls inside a viewport of at most 560dp. padding comes after the scroll, so the
        // insets scroll with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 560.dp)
                .background(SheetSurface, RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .sheetEdge()
                .navigationBarsPadding()
                .heightIn(max = 560.dp)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // This is a decorative handle pill, and no drag gesture is attached to it.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(40.dp)
                    .height(4.dp)
                    .background(Color.LightGray.copy(alpha = 0.2f), RoundedCornerShape(4.dp)))
            Row(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconBadge(NoticeIcons.ArrowUpBar, ColorTokens.colorAccent, 56.dp, 26.dp)
                Column {
                    Text("Nova versão disponível", fontWeight = FontWeight.Bold, color = ColorTokens.colorPrimary, fontSize = 19.sp)
                    if (info.versionName.isNotBlank()) {
                        Text("Versão ${info.versionName}", color = ColorTokens.colorOnSurface, fontSize = 13.sp)
                    }
                }
            }
            // A blank changelog falls back to a generic message.
            Text(
                text = if (info.changelog.isNotBlank()) formatChangelog(info.changelog)
                else "Melhorias e correções para o app ficar mais estável.",
                color = ColorTokens.colorSurfaceOv,
                fontSize = 13.5.sp,
                lineHeight = 21.sp,
            )
            WhiteButton("Atualizar", onUpdate, height = 52.dp)
            QuietButton("Depois", onLater)
        }
    }
}

private fun openUpdateLink(context: Context, info: AppUpdateInfo) {
    AppUpdateManager.openStore(context, info)
}

private fun openUpdateLinkFromSheet(context: Context, info: AppUpdateInfo) {
    AppUpdateManager.openStore(context, info)
}

/**
 * The snooze is recorded in the manager before onDone flips the local state. If the gate is
 * composed again later, isSnoozed is read afresh for that versionCode.
 */
private fun dismissUpdateSheet(info: AppUpdateInfo, onDone: () -> Unit) {
    AppUpdateManager.snooze(info.versionCode)
    onDone()
}
