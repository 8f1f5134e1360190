/*
 * Renders a full-screen playback-settings overlay in Compose. A dimmed backdrop closes the overlay
 * when tapped. Over it sits a centered panel with a header, three side-by-side sections (audio
 * tracks, subtitle tracks, and speed plus subtitle-size chips) and a bottom row of secondary
 * actions. The panel holds no selections of its own: each choice goes out through a callback, and
 * the caller must pass the new current values back in for the highlight to move. The only local
 * state is whether the sleep-timer chips are expanded. resolveTrackLabel is a pure helper that
 * labels audio as dubbed or subtitled from language codes cleaned by normalizeLanguage.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.TextMuted
import kotlin.math.abs

@Composable
fun settingsPanel(
    audioTracks: List<PlayerTrackOption>,
    textTracks: List<PlayerTrackOption>,
    speedOptions: List<SpeedOption>,
    currentSpeed: Float,
    subtitleSizeOptions: List<SubtitleOption>,
    currentSize: Float,
    sleepTimerOptions: List<SleepTimerOption>,
    sleepTimerMinutes: Int,
    sleepTimerLabel: String?,
    statsShown: Boolean,
    onAudioTrackSelected: (PlayerTrackOption) -> Unit,
    onSubtitleTrackSelected: (PlayerTrackOption?) -> Unit,
    onSpeedSelected: (SpeedOption) -> Unit,
    onSubtitleSizeSelected: (SubtitleOption) -> Unit,
    onSleepOptionSelected: (SleepTimerOption) -> Unit,
    onAudioModeClick: () -> Unit,
    onToggleStats: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Separate interaction sources with a null indication let the backdrop and panel take taps
    // without drawing a ripple.
    val backdropInteraction = remember { MutableInteractionSource() }
    val panelInteraction = remember { MutableInteractionSource() }
    val panelShape = RoundedCornerShape(20.dp)
    // clickable comes before padding, so the 16/12 dp margin around the panel also closes the
    // overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = backdropInteraction, indication = null, onClick = onDismiss)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // widthIn(max = 600.dp) followed by fillMaxWidth makes the panel fill the available width
        // but never go past 600 dp.
        Column(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxWidth()
                .clip(panelShape)
                .background(PlayerPanelColors.surface.copy(alpha = 0.96f))
                .border(1.dp, Color.White.copy(alpha = 0.1f), panelShape)
                // Consome os toques no painel para não fechar ao tocar dentro dele
                .clickable(interactionSource = panelInteraction, indication = null) {}
                .semantics { paneTitle = "Ajustes de reprodução" }
                .padding(start = 20.dp, top = 12.dp, end = 12.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Ajustes de reprodução",
                    Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                IconButton(onClick = onDismiss, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Default.Close, contentDescription = "Fechar", tint = Color.White)
                }
            }
            // weight with fill = false lets the sections take at most the height left after the
            // header and secondary actions, while staying as short as their content. Overflow
            // scrolls inside each section.
            Row(
                Modifier.weight(1f, fill = false).padding(end = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                settingsSection("Áudio") {
                    // With no audio tracks, the section shows only a hint and offers no choices.
                    if (audioTracks.isEmpty()) settingsHint("Faixa única")
                    else for (track in audioTracks) playerChoiceRow(track.label, track.selected) { onAudioTrackSelected(track) }
                }
                settingsSection("Legendas") {
                    // "Desativado" is highlighted whenever no text track reports itself selected,
                    // including when the list is empty. Tapping it passes null to mean subtitles
                    // off.
                    playerChoiceRow("Desativado", textTracks.isEmpty() || textTracks.none { it.selected }) {
                        onSubtitleTrackSelected(null)
                    }
                    for (track in textTracks) {
                        playerChoiceRow(track.label, track.selected) { onSubtitleTrackSelected(track) }
                    }
                    if (textTracks.isEmpty()) settingsHint("Sem legendas neste vídeo")
                }
                settingsSection("Velocidade") {
                    // Floats are matched within 0.001 rather than with ==. For example, an option
                    // of 1.25 still highlights when currentSpeed is 1.2500001.
                    chipGrid(speedOptions) { option, chipModifier ->
                        playerChip(option.label, abs(option.value - currentSpeed) < 0.001f, { onSpeedSelected(option) }, chipModifier)
                    }
                    settingsLabel("Tamanho da legenda", Modifier.padding(top = 8.dp))
                    chipGrid(subtitleSizeOptions) { option, chipModifier ->
                        playerChip(option.label, abs(option.value - currentSize) < 0.001f, { onSubtitleSizeSelected(option) }, chipModifier)
                    }
                }
            }
            secondaryActionsWrapper(
                sleepTimerOptions = sleepTimerOptions,
                sleepTimerMinutes = sleepTimerMinutes,
                sleepTimerLabel = sleepTimerLabel,
                statsShown = statsShown,
                onSleepOptionSelected = onSleepOptionSelected,
                onAudioModeClick = onAudioModeClick,
                onToggleStats = onToggleStats
            )
        }
    }
}

@Composable
private fun secondaryActionsWrapper(
    sleepTimerOptions: List<SleepTimerOption>,
    sleepTimerMinutes: Int,
    sleepTimerLabel: String?,
    statsShown: Boolean,
    onSleepOptionSelected: (SleepTimerOption) -> Unit,
    onAudioModeClick: () -> Unit,
    onToggleStats: () -> Unit
) {
    // Expansion is remembered only while this composable stays in the composition. It starts
    // collapsed each time the panel is shown.
    var timerExpanded by remember { mutableStateOf(false) }
    Column(Modifier.padding(end = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(PlayerPanelColors.divider))
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When expanded, one chip per timer option replaces the whole row. An option is
            // highlighted when its minutes equal sleepTimerMinutes.
            if (timerExpanded) {
                for (t in sleepTimerOptions) {
                    playerChip(t.label, t.minutes == sleepTimerMinutes, {
                        // The row collapses before the selection is reported, so the chip row
                        // returns to its summary form after any pick.
                        timerExpanded = false
                        onSleepOptionSelected(t)
                    })
                }
            } else {
                // The summary chip shows the caller's label, or "desativado" when the label is
                // null. It is highlighted exactly when a label is present.
                playerChip("Timer: ${sleepTimerLabel ?: "desativado"} ▾", sleepTimerLabel != null, {
                    timerExpanded = true
                }, icon = IconCatalog.timer)
                playerChip("Modo áudio", false, onAudioModeClick, icon = IconCatalog.audioMode)
                playerChip("Estatísticas", statsShown, onToggleStats, icon = IconCatalog.stats)
            }
        }
    }
}

@Composable
private fun RowScope.settingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        settingsLabel(title)
        content()
    }
}

@Composable
private fun settingsHint(text: String) {
    Text(text, Modifier.padding(vertical = 4.dp), color = TextMuted, fontSize = 12.sp)
}

/**
 * Rotula o áudio como "Dublado" ou "Legendado (original)" a partir do idioma da faixa padrão,
 * dos idiomas das faixas e do idioma pedido ("dub"/"dublado" ou "leg"/"legendado"/"sub").
 *
 * - padrão pt + pedido dublado → "Dublado"
 * - padrão pt + alguma faixa não pt → "Dublado"
 * - padrão não pt + pedido legendado → "Legendado (original)"
 * - padrão não pt + alguma faixa pt → "Legendado (original)"
 * - sem padrão: decide só pelo pedido, e apenas quando há uma única faixa
 */
internal fun resolveTrackLabel(
    defaultLang: String?,
    trackLanguages: List<String>,
    requestedLanguage: String?
): String? {
    // Trimming and lowercasing mean " DUB " counts as a dub request. A null request sets neither
    // flag.
    val req = requestedLanguage?.trim()?.lowercase()
    val wantsDub =
        req == "dub" ||
            req == "dublado"
    val wantsLeg =
        req == "leg" ||
            req == "legendado" ||
            req == "sub"

    // Entries that are blank or "und" are dropped here, so the branches below compare only
    // meaningful base codes.
    val normalizedTracks = trackLanguages.mapNotNull { normalizeLanguage(it) }
    // When the default language normalizes to null, the raw track count decides, not the
    // normalized one. For example, default null, tracks ["und"] and request "sub" give "Legendado
    // (original)". The same request with two tracks gives null.
    val defaultLang2 = normalizeLanguage(defaultLang) ?: run {
        // Sem idioma padrão, só há resposta quando existe uma única faixa
        if (trackLanguages.size == 1) {
            return when {
                wantsDub -> "Dublado"
                wantsLeg -> "Legendado (original)"
                else -> null
            }
        }
        return null
    }

    // A dub request is only considered when the default is pt, and a subtitle request only when it
    // is not. For example, default "por-BR" becomes "pt", and tracks ["pt","en"] with no request
    // give "Dublado", while tracks ["pt"] alone give null.
    return when {
        defaultLang2 == "pt" && wantsDub ->
            "Dublado"

        defaultLang2 == "pt" && !wantsDub
                && normalizedTracks.any { it != "pt" } ->
            "Dublado"

        defaultLang2 == "pt" && !wantsDub -> null

        // For example, default "en-US" becomes "en", and tracks ["en","pt_BR"] normalize to
        // ["en","pt"], which gives "Legendado (original)" even without a request.
        defaultLang2 != "pt" && wantsLeg ->
            "Legendado (original)"

        defaultLang2 != "pt" && !wantsLeg
                && normalizedTracks.any { it == "pt" } ->
            "Legendado (original)"

        defaultLang2 != "pt" && !wantsLeg -> null

        else -> null
    }
}

private fun normalizeLanguage(language: String?): String? {
    // Null, blank after trimming, or "und" in any case all count as no language.
    val cleaned = language?.trim().takeUnless { it.isNullOrEmpty() || it.equals("und", ignoreCase = true) } ?: return null
    // Underscores are treated like hyphens before cutting off the region. For example, "pt_BR"
    // becomes "pt" and "POR-br" becomes "por". Only "por" is then mapped to "pt", so other
    // three-letter codes such as "eng" are kept as they are.
    val base = cleaned.replace('_', '-').substringBefore('-').lowercase()
    return when (base) {
        "por" -> "pt"
        else -> base
    }
}

/**
 * Lays items out three per row, giving each an equal weight. An empty list draws nothing.
 */
@Composable
private fun <T> chipGrid(
    items: List<T>,
    content: @Composable (T, Modifier) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (row in items.chunked(3)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (item in row) {
                    content(item, Modifier.weight(1f))
                }
                // The last short row is padded with weighted spacers, so its chips match the width
                // of chips in full rows. For example, 5 items give rows of 3 and 2, and the second
                // row gets one spacer.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
