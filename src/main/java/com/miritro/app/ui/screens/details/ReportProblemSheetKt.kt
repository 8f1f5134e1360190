/*
 * Shows a modal bottom sheet where the user reports a problem with a title. The user can aim the
 * report at the whole series or at one season and episode, then picks one reason from a fixed list
 * and sends it. ReportProblemSheet holds every selection and maps the caller's ReportPhase to one
 * of three panels: the form, a success message or an error message. ReportForm and the row,
 * segment and picker helpers hold no report state and report every change through callbacks.
 * Because the selections live above the animated panels, they survive a failed send, so retry and
 * back both reuse them.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.models.Episode
import com.miritro.app.models.Season
import components.ErrorMessage
import app.ui.components.StateAction
import components.StatusMessage
import app.ui.components.StatusTone
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.MiritroPalette
import java.text.Normalizer

/**
 * Color for text and the spinner on the white submit button, for the selected scope segment, and
 * for the check mark on a selected reason.
 */
private val darkTextColor = Color(0xFF141416)

/**
 * Color for headings, reason labels, picker values and dropdown items.
 */
private val primaryTextColor = Color(0xFFF8F8FA)

/**
 * Muted color for the subtitle, section labels, picker labels, unselected segments, cancel text
 * and placeholder icons.
 */
private val secondaryTextColor = Color(0xFFA6A7AF)

/**
 * Accent used at full strength for the report icon and the selected radio circle, at 0.1 alpha for
 * a selected row's background and at 0.18 alpha behind its icon.
 */
private val accentColor = Color(0xFFEE747D)

/**
 * Tint for the icon of the selected reason only.
 */
private val accentLightColor = Color(0xFFF19A9D)

/**
 * Faint outline shared by the scope bar, the pickers, the reason card and the dividers between
 * reason rows.
 */
private val borderColor = Color.White.copy(alpha = 0.06f)

/**
 * Each entry gives the id that is compared with selectedReason and passed to onSubmit, the label
 * shown in the row and the row icon. List order is display order, and only index 0 is drawn
 * without a divider.
 */
private val reportReasons = listOf(
    ReportReason("video_broken", "Vídeo não funciona", IconCatalog.VideoIssue),
    ReportReason("audio_issue", "Problema de áudio", IconCatalog.AudioIssue),
    ReportReason("subtitle_issue", "Legenda com problema", IconCatalog.SubtitleIssue),
    ReportReason("wrong_content", "Conteúdo errado", IconCatalog.WrongContent),
    ReportReason("other", "Outro problema", IconCatalog.OtherIssue)
)

/**
 * Owns all form selections, while the caller owns the send through phase. onSubmit receives the
 * reason id plus the season and episode numbers, and both numbers are null unless episode scope is
 * active. showScope from the caller is only a request: the scope section also needs at least one
 * season with episodes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportProblemSheet(
    title: String,
    posterUrl: String?,
    showScope: Boolean,
    seasons: List<Season>,
    phase: ReportPhase,
    onDismiss: () -> Unit,
    onBackToForm: () -> Unit,
    onSubmit: (String, Int?, Int?) -> Unit
) {
    // A season counts only if its episode list is non-null and non-empty. The result is recomputed
    // only when the seasons list passed in changes.
    val episodedSeasons = remember(seasons) {
        seasons.filter { it.episodes?.isNotEmpty() == true }
    }
    // Example: showScope is true but every season has an empty episode list. Then hasEpisodes is
    // false, the scope section is hidden and the report is sent with null season and episode.
    val hasEpisodes = showScope && episodedSeasons.isNotEmpty()
    // Starts at whole-series. It is not keyed, so it keeps the user's choice when seasons change.
    var scope by remember { mutableStateOf(ContentType.SERIES) }
    // Keyed on the filtered list, so a new season list resets the choice to its first season, or
    // to null when no season has episodes.
    var selectedSeason by remember(episodedSeasons) { mutableStateOf(episodedSeasons.firstOrNull()?.seasonNumber) }
    // Returns an empty list when selectedSeason is null or no longer matches any season.
    val availableEpisodes = remember(selectedSeason, episodedSeasons) {
        episodedSeasons.firstOrNull { it.seasonNumber == selectedSeason }?.episodes ?: emptyList()
    }
    // Keyed on selectedSeason, so choosing another season resets the episode to that season's
    // first episode. availableEpisodes has already been recomputed above in the same pass, so the
    // reset reads the new season's list.
    var selectedEpisode by remember(selectedSeason) {
        mutableStateOf(availableEpisodes.firstOrNull()?.episodeNumber)
    }
    // Null until a reason row is tapped. While null, the submit button stays disabled and
    // submitReport does nothing.
    var selectedReason by remember { mutableStateOf<String?>(null) }
    // Checking hasEpisodes matters because scope can stay EPISODE after the season list changes
    // and the pickers disappear.
    val episodeScope = hasEpisodes && scope == ContentType.EPISODE
    // The form button and the error panel's retry share this lambda, so a retry sends the same
    // reason, season and episode as the first attempt.
    val submitReport = {
        val reason = selectedReason
        if (reason != null) {
            onSubmit(
                reason,
                if (episodeScope) selectedSeason else null,
                if (episodeScope) selectedEpisode else null
            )
        }
    }
    // A blank title falls back to a generic label.
    val scopeLabel = title.ifBlank { "Este título" }
    // Example: title "Dark" in episode scope with season 2 and episode 5 gives "Dark · T2:E5". The
    // same text is the form subtitle and part of the success message.
    val statusTitle = if (episodeScope && selectedSeason != null && selectedEpisode != null) {
        "$scopeLabel · T$selectedSeason:E$selectedEpisode"
    } else {
        scopeLabel
    }

    // skipPartiallyExpanded makes the sheet open fully expanded. A tap on the scrim or a swipe
    // down calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = sheetColor(),
        scrimColor = Color(0xCC000000),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The form and the sending state share one slot so the form stays visible while submitting.
        val targetPhase = when (phase) {
            // Comparing plain ints means two ERROR values with different messages produce no new
            // fade, but the error text still updates because the panel reads phase directly.
            ReportPhase.FORM, ReportPhase.LOADING -> 0
            ReportPhase.SUCCESS -> 1
            is ReportPhase.ERROR -> 2
        }
        // During a fade both the old and the new panel are drawn, each getting its own
        // currentPhase.
        AnimatedContent(
            targetState = targetPhase,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "report-phase"
        ) { currentPhase ->
            when (currentPhase) {
                // Success panel. Its single action closes the sheet through onDismiss.
                1 -> StatusMessage(
                    IconCatalog.Success,
                    StatusTone.Invite,
                    "Obrigado! Vamos verificar.",
                    "A equipe recebeu o seu aviso sobre $statusTitle e vai olhar o quanto antes.",
                    Modifier.navigationBarsPadding(),
                    StateAction("Fechar", onDismiss),
                    compact = false
                )
                // The message comes from the live phase, not from currentPhase. While this panel
                // fades out after phase leaves ERROR, the cast yields null and the default text is
                // shown. Retry resends through submitReport, and the back action hands control to
                // the caller through onBackToForm.
                2 -> ErrorMessage(
                    "Não foi possível enviar",
                    reportErrorMessage((phase as? ReportPhase.ERROR)?.message),
                    "Tentar de novo",
                    submitReport,
                    "Voltar",
                    onBackToForm,
                    Modifier.navigationBarsPadding(),
                    compact = false
                )
                else -> ReportForm(
                    posterUrl = posterUrl,
                    title = statusTitle,
                    showScope = hasEpisodes,
                    scope = scope,
                    onScopeChanged = { scope = it },
                    seasons = episodedSeasons,
                    selectedSeason = selectedSeason,
                    onSeasonChanged = { selectedSeason = it },
                    episodes = availableEpisodes,
                    selectedEpisode = selectedEpisode,
                    onEpisodeChanged = { selectedEpisode = it },
                    selectedReason = selectedReason,
                    onReasonChanged = { selectedReason = it },
                    submitting = phase == ReportPhase.LOADING,
                    onSubmit = submitReport,
                    onBack = onDismiss
                )
            }
        }
    }
}

/**
 * Shows values and reports changes through callbacks only. Its own state is just the scroll
 * position, so the caller decides what each tap changes. onBack is wired to the sheet's onDismiss,
 * so Cancel closes the whole sheet.
 */
@Composable
private fun ReportForm(
    posterUrl: String?,
    title: String,
    showScope: Boolean,
    scope: ContentType,
    onScopeChanged: (ContentType) -> Unit,
    seasons: List<Season>,
    selectedSeason: Int?,
    onSeasonChanged: (Int) -> Unit,
    episodes: List<Episode>,
    selectedEpisode: Int?,
    onEpisodeChanged: (Int) -> Unit,
    selectedReason: String?,
    onReasonChanged: (String) -> Unit,
    submitting: Boolean,
    onSubmit: () -> Unit,
    onBack: () -> Unit
) {
    // The column scrolls so the buttons stay reachable when the episode pickers make the content
    // taller than the sheet. The navigation bar padding keeps the buttons above the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Fixed 40×60 dp thumbnail. It is clipped before painting so both the image and the
            // placeholder keep the rounded corners.
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 60.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(raisedSurfaceColor()),
                contentAlignment = Alignment.Center
            ) {
                // A null or blank URL shows the placeholder icon, so no image load starts.
                if (posterUrl != null && !posterUrl.isBlank()) {
                    AsyncImage(
                        model = posterUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        IconCatalog.Poster,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = secondaryTextColor
                    )
                }
            }
            // weight(1f) gives the heading column all width left after the thumbnail, which lets
            // the two-line ellipsis take effect.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        IconCatalog.Report,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = accentColor
                    )
                    Text(
                        stringResource(ResourceIds.reportTitle),
                        modifier = Modifier.padding(start = 6.dp),
                        color = primaryTextColor,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 21.sp
                    )
                }
                // This is the composed status title, including any T/E suffix, and it is cut after
                // two lines.
                Text(
                    title,
                    modifier = Modifier.padding(top = 3.dp),
                    color = secondaryTextColor,
                    fontSize = 12.5.sp,
                    lineHeight = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }

        // The caller passes hasEpisodes here, so this section never shows without at least one
        // season that has episodes.
        if (showScope) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionLabel("Onde está o problema?")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(surfaceColor())
                        .border(1.dp, borderColor, RoundedCornerShape(14.dp))
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The two segments take equal weight, so each fills half of the padded bar.
                    ScopeSegment(
                        label = "Série toda",
                        selected = scope == ContentType.SERIES,
                        modifier = Modifier.weight(1f),
                        onClick = { onScopeChanged(ContentType.SERIES) }
                    )
                    ScopeSegment(
                        label = "Um episódio",
                        selected = scope == ContentType.EPISODE,
                        modifier = Modifier.weight(1f),
                        onClick = { onScopeChanged(ContentType.EPISODE) }
                    )
                }
                // The pickers appear only in episode scope. Switching back to series hides them
                // but keeps the chosen season and episode.
                if (scope == ContentType.EPISODE) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Shows "T2" style text for the current season, or the select placeholder
                        // when none is chosen. Each item pairs a season number with its formatted
                        // label.
                        PickerField(
                            label = stringResource(ResourceIds.season),
                            value = selectedSeason?.let { "T$it" } ?: stringResource(ResourceIds.select),
                            items = seasons.map {
                                it.seasonNumber to stringResource(ResourceIds.seasonNumber, it.seasonNumber.toString())
                            },
                            onSelect = onSeasonChanged,
                            modifier = Modifier.weight(0.36f)
                        )
                        // The 0.36 to 0.64 weights give the episode picker the wider share, since
                        // its label can include the episode title.
                        PickerField(
                            label = stringResource(ResourceIds.episode),
                            value = selectedEpisode?.let { episodeLabel(episodes, it) }
                                ?: stringResource(ResourceIds.select),
                            items = episodes.map { it.episodeNumber to episodeLabel(episodes, it.episodeNumber) },
                            onSelect = onEpisodeChanged,
                            modifier = Modifier.weight(0.64f)
                        )
                    }
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionLabel("Qual é o problema?")
            // One shape is used for both clip and border so the outline follows the clipped
            // corners.
            val reasonsShape = RoundedCornerShape(16.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(reasonsShape)
                    .background(surfaceColor())
                    .border(BorderStroke(1.dp, borderColor), reasonsShape)
            ) {
                // Rows are disabled while submitting, so the reason cannot change during a send.
                reportReasons.forEachIndexed { index, reason ->
                    ReasonRow(
                        reason = reason,
                        selected = selectedReason == reason.id,
                        showDivider = index > 0,
                        enabled = !submitting,
                        onClick = { onReasonChanged(reason.id) }
                    )
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Clicks need a chosen reason and no send in progress. The dimming below depends only
            // on the reason, so the button stays fully opaque but inactive while sending.
            val canSubmit = selectedReason != null && !submitting
            // With no reason the button is drawn at 0.45 alpha and its text asks the user to
            // choose one.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .alpha(if (selectedReason != null) 1f else 0.45f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .clickable(enabled = canSubmit, role = Role.Button, onClick = onSubmit),
                contentAlignment = Alignment.Center
            ) {
                // During LOADING a spinner and a sending label replace the button text.
                if (submitting) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = darkTextColor,
                            strokeWidth = 2.dp
                        )
                        Text(
                            "Enviando…",
                            modifier = Modifier.padding(start = 10.dp),
                            color = darkTextColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                } else {
                    Text(
                        if (selectedReason != null) "Enviar report" else "Escolha um motivo",
                        color = darkTextColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Cancel stays enabled while sending and closes the sheet through onBack.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable(role = Role.Button, onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(ResourceIds.cancel),
                    color = secondaryTextColor,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Upper-cases the text with the default locale and draws it small, spaced and muted as a heading.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text.uppercase(),
        modifier = Modifier.padding(start = 4.dp),
        color = secondaryTextColor,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp
    )
}

/**
 * One half of the scope switch. Selection is exposed through semantics with the Tab role, and the
 * selected half is drawn white with dark text.
 */
@Composable
private fun ScopeSegment(
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) Color.White else Color.Transparent)
            .semantics { this.selected = selected }
            .clickable(role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = if (selected) darkTextColor else secondaryTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Keeps its own expanded flag and anchors the menu to the surrounding Box so the menu opens at the
 * field. A tap on an item closes the menu first and then passes that item's number to onSelect. An
 * empty items list opens an empty menu.
 */
@Composable
private fun PickerField(
    label: String,
    value: String,
    items: List<Pair<Int, String>>,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(surfaceColor())
                .border(1.dp, borderColor, RoundedCornerShape(12.dp))
                .clickable(role = Role.DropdownList) { expanded = true }
                .padding(start = 12.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    label,
                    color = secondaryTextColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    value,
                    color = primaryTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Icon(
                IconCatalog.Expand,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = secondaryTextColor
            )
        }
        // Tapping outside the menu only closes it and selects nothing.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = raisedSurfaceColor()
        ) {
            items.forEach { (id, text) ->
                DropdownMenuItem(
                    text = { Text(text, color = primaryTextColor, fontSize = 14.sp) },
                    onClick = {
                        expanded = false
                        onSelect(id)
                    }
                )
            }
        }
    }
}

/**
 * Radio-style row for one reason. A selected row gets a tinted background, an accent icon tile,
 * semibold text and a filled circle with a check.
 */
@Composable
private fun ReasonRow(
    reason: ReportReason,
    selected: Boolean,
    showDivider: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        if (showDivider) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(borderColor)
            )
        }
        // The row is at least 58 dp tall. clickable comes before padding, so the touch area and
        // ripple cover the whole row including its padding. The RadioButton role and the selected
        // semantics announce the choice to accessibility services.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 58.dp)
                .background(if (selected) accentColor.copy(alpha = 0.1f) else Color.Transparent)
                .semantics { this.selected = selected }
                .clickable(enabled = enabled, role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (selected) accentColor.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.08f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    reason.icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (selected) accentLightColor else primaryTextColor
                )
            }
            Text(
                text = reason.label,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
                color = primaryTextColor,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                lineHeight = 19.sp
            )
            // The indicator is empty with a faint white ring when unselected, and filled with the
            // accent when selected.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (selected) accentColor else Color.Transparent)
                    .border(
                        1.5.dp,
                        if (selected) accentColor else Color.White.copy(alpha = 0.22f),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (selected) {
                    Icon(
                        IconCatalog.Check,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = darkTextColor
                    )
                }
            }
        }
    }
}

/**
 * surfaceColor, raisedSurfaceColor and sheetColor are plain wrappers over MiritroPalette.
 * surfaceColor fills the scope bar, pickers and reason card. raisedSurfaceColor fills the
 * thumbnail and dropdown. sheetColor fills the sheet container.
 */
private fun surfaceColor(): Color = MiritroPalette.themeSurface()

private fun raisedSurfaceColor(): Color = MiritroPalette.themeSurfaceRaised()

private fun sheetColor(): Color = MiritroPalette.themeBackground()

/**
 * Looks the number up in the given list. Example: 3 with title "Pilot" gives "Ep 3 — Pilot". A
 * null or blank title, or a number not in the list, gives "Ep 3".
 */
private fun episodeLabel(list: List<Episode>, number: Int): String {
    val episode = list.firstOrNull { it.episodeNumber == number }
    return "Ep $number${if (episode?.title.isNullOrBlank()) "" else " — ${episode?.title}" }"
}

// Uses the server message unless it is empty or only repeats the error title (accents ignored).
private fun reportErrorMessage(message: String?): String {
    // NFD splits each accented letter into its base letter plus separate combining marks. A null
    // message is treated as empty text here.
    val normalized = Normalizer.normalize(message ?: "", Normalizer.Form.NFD)
    // Removing nonspacing marks and lowercasing turns "Não foi possível enviar." into "nao foi
    // possivel enviar.", which the check below catches.
    val plain = Regex("\\p{Mn}+").replace(normalized, "").lowercase()
    // The server text is used only if it is non-null, not blank and does not restate the panel
    // title, so the title is never shown twice.
    if (message != null && !message.isBlank() && !plain.contains("nao foi possivel enviar")) {
        return message
    }
    // Fallback for a null, blank or repeated message.
    return "Seu aviso não chegou até a equipe. Tente de novo em instantes."
}
