/*
 * Renders the casting interface: a modal bottom sheet for finding, connecting to and controlling
 * network renderers, plus a compact banner shown while media plays on a TV. Every screen reads its
 * state straight from CastManager (devices, pendingDevice, selectedDevice, nowPlaying, position,
 * duration, playing, searching, statusMessage), so it redraws whenever those values change.
 * Playback commands go directly to the manager, while picking, rescanning, disconnecting and
 * dismissing are handed back to the caller through callbacks. The sheet shows one of three states,
 * connecting, connected or browsing, and the connecting state wins if both a pending and a
 * selected device exist.
 */
package com.miritro.app.cast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.cast.CastManager.Device
import com.miritro.app.cast.CastManager.Kind
import app.icons.IconCatalog
import app.theme.MiritroPalette
import com.miritro.app.ui.components.AppEmptyState
import app.ui.components.StatusTone
import java.util.Locale

private val Accent = MiritroPalette.accent
private val WhiteFaint = Color.White.copy(alpha = 0.05f)
/**
 * Translucent white tile behind the icon of a device row that is not selected; selected rows use
 * AccentSoft instead.
 */
private val WhiteSoft = Color.White.copy(alpha = 0.09f)
private val AccentFaint = MiritroPalette.accent.copy(alpha = 0.12f)
/**
 * Accent-tinted tile behind the icon of a selected device row.
 */
private val AccentSoft = MiritroPalette.accent.copy(alpha = 0.2f)

/**
 * Bottom sheet listing renderers found on the LAN. Lets the user pick or stop casting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CastDevicesSheet(
    manager: CastManager,
    onPick: (Device) -> Unit,
    onDisconnect: () -> Unit,
    onRescan: () -> Unit,
    onDismiss: () -> Unit,
    onBrowserCast: (() -> Unit)? = null,
) {
    // Both values are read once per recomposition and used in all the branches below, so the
    // header, the browser row and the main body always agree on the same connection state.
    val pending = manager.pendingDevice
    val selected = manager.selectedDevice
    // With skipPartiallyExpanded set, the sheet opens fully expanded rather than stopping at a
    // half-height position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MiritroPalette.sheetBackground,
        scrimColor = MiritroPalette.scrim,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // navigationBarsPadding keeps the bottom card and the rescan link above the system
        // navigation bar. spacedBy puts 16dp between whichever sections are present, so sections
        // that are hidden leave no gaps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Header, only while nothing is connected
            if (selected == null) {
                // Header row: a brand-coloured cast badge, a title with a one-line status line,
                // and an optional spinner at the end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(MiritroPalette.brand),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            IconCatalog.cast,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) lets the text column take the space left after the badge and
                    // spinner, so long status text is cut off with an ellipsis instead of pushing
                    // the spinner out.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Transmitir para TV",
                            color = MiritroPalette.textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The status line picks the first case that matches. A message from the
                        // manager overrides everything, then the connecting text, then the prompt
                        // to choose a device, and finally the searching text. For example, with no
                        // message, no pending device and two devices found, it shows the prompt to
                        // pick one.
                        Text(
                            text = when {
                                // The !! operator is needed because statusMessage is read again
                                // from the manager, so the null check above does not smart-cast
                                // it.
                                manager.statusMessage != null -> manager.statusMessage!!
                                pending != null -> "Conectando…"
                                manager.devices.isNotEmpty() -> "Escolha um aparelho na sua rede"
                                else -> "Procurando aparelhos na sua Wi-Fi…"
                            },
                            color = MiritroPalette.textMuted,
                            fontSize = 12.5.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    // The spinner is hidden while a connection is pending, because the pending
                    // card below already shows its own progress indicator.
                    if (manager.searching && pending == null) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Accent,
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }

            // Casting through a browser on another device
            if (onBrowserCast != null && selected == null && pending == null) {
                // Modifier order matters here. sheetCard clips before clickable, so the ripple
                // stays inside the rounded card, and the padding comes after clickable, so the
                // whole card, padding included, responds to taps.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .sheetCard()
                        .clickable(onClick = onBrowserCast)
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFFF8F8FA)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            IconCatalog.globe,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color(0xFF141416),
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Pelo navegador de outro aparelho",
                            color = MiritroPalette.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = "Abra player.example · mesma Wi-Fi",
                            color = MiritroPalette.textMuted,
                            fontSize = 12.5.sp,
                        )
                    }
                    Icon(
                        IconCatalog.chevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MiritroPalette.textMuted,
                    )
                }
            }

            // The three branches are exclusive. A pending connection is checked first, so if the
            // manager reports both a pending and a selected device, the cancel card is shown and
            // the remote panel is not.
            if (pending != null) {
                // Pending connection with cancel
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .sheetCard()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = Accent,
                            strokeWidth = 2.5.dp,
                        )
                        Spacer(modifier = Modifier.width(14.dp))
                        Text(
                            text = "Conectando a ${pending.name}…",
                            color = MiritroPalette.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // Cancelling goes straight to manager.cancelConnection() without any callback
                    // to the caller; clearing pendingDevice is what makes this card disappear.
                    OutlineActionButton(
                        label = "Cancelar",
                        tint = MiritroPalette.danger,
                        onClick = { manager.cancelConnection() },
                    )
                }
            } else if (selected != null) {
                // Once a device is selected, the remote panel replaces the device list. Choosing a
                // different device from inside the panel still goes through onPick.
                RemotePanel(
                    manager = manager,
                    device = selected,
                    onPick = onPick,
                    onRescan = onRescan,
                    onDisconnect = onDisconnect,
                )
            } else {
                // The empty state shows a spinner while a search runs and an empty-state message
                // once the search stops, so the user can tell the two apart.
                if (manager.devices.isEmpty()) {
                    EmptyDevices(searching = manager.searching)
                } else {
                    DeviceGroup(title = "Na sua Wi-Fi") {
                        // showDivider is false for the first row only, so lines appear between
                        // rows but never above the first one.
                        manager.devices.forEachIndexed { idx, device ->
                            DeviceRow(
                                device = device,
                                isSelected = false,
                                showDivider = idx > 0,
                                onClick = { onPick(device) },
                            )
                        }
                    }
                }

                // Rescan link
                RescanRow(searching = manager.searching, onClick = onRescan)
            }
        }
    }
}

// ── Action button (shown on Player) ──────────────────────────────────────────

@Composable
fun CastingActionButton(
    manager: CastManager,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Compact banner for playback on a TV. Tapping anywhere calls onClick, and the round
    // play/pause button drives the manager directly.
    val item = manager.nowPlaying
    val device = manager.selectedDevice
    // The device label falls back from the connected device to the pending device to the literal
    // "TV", so the banner has a name to show even while it is still connecting.
    val deviceLabel = device?.name ?: manager.pendingDevice?.name ?: "TV"
    val playing = manager.playing
    val duration = manager.duration
    // pos is clamped to the range 0 to duration, so the text and the progress bar never go past
    // the end. For example, a position of 130000 with a duration of 120000 becomes 120000. An
    // unknown or negative duration makes the range 0..0, which gives pos 0.
    val pos = manager.position.coerceIn(0L, duration.coerceAtLeast(0L))

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 14.dp, end = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                IconCatalog.cast,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MiritroPalette.brand,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // Shows the now-playing label when available and the device name otherwise.
                Text(
                    text = "Na TV · ${item?.label ?: deviceLabel}",
                    color = MiritroPalette.darkSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 19.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = when {
                        // Having no selected device means the connection is still pending. Once
                        // connected, the elapsed and total time are shown only if the duration is
                        // known, and a generic casting text is shown if it is not.
                        manager.selectedDevice == null -> "Conectando a $deviceLabel…"
                        duration > 0L ->
                            "${formatDuration(pos)} de ${formatDuration(duration)} · $deviceLabel"
                        else -> "Transmitindo · $deviceLabel"
                    },
                    color = Color(0xFF5A5B63),
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The play/pause control appears only once a device is connected. Until then, a
            // spinner takes its place.
            if (manager.selectedDevice != null) {
                // This inner clickable handles taps on the round button, so those taps toggle
                // playback and do not also fire the banner's onClick.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(MiritroPalette.darkSurface)
                        .clickable { manager.togglePlayback() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        if (playing) IconCatalog.pause else IconCatalog.play,
                        contentDescription = if (playing) "Pausar na TV" else "Continuar na TV",
                        modifier = Modifier.size(17.dp),
                        tint = Color.White,
                    )
                }
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MiritroPalette.brand,
                    strokeWidth = 2.dp,
                )
            }
        }
        // The bar is drawn on top of the Row inside the same Box. It is aligned to the bottom edge
        // and is left out completely when there is no known duration.
        if (duration > 0L) {
            // Thin progress bar along the bottom edge
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Color.Black.copy(alpha = 0.08f))
            ) {
                // The fill width is pos divided by duration, clamped to 0..1. For example, 30000
                // of 120000 fills a quarter of the width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth((pos.toFloat() / duration).coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .background(MiritroPalette.brand)
                )
            }
        }
    }
}

// ── Sheet sections ───────────────────────────────────────────────────────────

@Composable
private fun DeviceGroup(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Section with an upper-case caption above a card. The caller's rows are placed inside the
    // card column, so dividers and row clicks stay within its rounded outline.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Locale.ROOT keeps the upper-casing the same whatever the device language is, which
        // avoids locale-specific letter mappings.
        Text(
            text = title.uppercase(Locale.ROOT),
            modifier = Modifier.padding(start = 4.dp),
            color = MiritroPalette.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
        Column(modifier = Modifier.fillMaxWidth().sheetCard()) {
            content()
        }
    }
}

/**
 * One tappable device row, with an optional top divider. isSelected switches the tile colour, the
 * icon tint and the trailing icon from a chevron to a check. Both callers in this file pass false.
 */
@Composable
private fun DeviceRow(
    device: Device,
    isSelected: Boolean,
    showDivider: Boolean = false,
    onClick: () -> Unit,
) {
    // The divider is drawn as a sibling placed before the row, so it sits above this row inside
    // the parent column and does not react to the row's click.
    if (showDivider) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color.White.copy(alpha = 0.06f))
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 62.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isSelected) AccentSoft else WhiteSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                IconCatalog.tv,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (isSelected) Accent else MiritroPalette.textPrimary,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = device.name,
                color = MiritroPalette.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The second line shows the device kind, as produced by deviceTypeLabel.
            Text(
                text = deviceTypeLabel(device),
                modifier = Modifier.padding(top = 2.dp),
                color = MiritroPalette.textMuted,
                fontSize = 12.sp,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            if (isSelected) IconCatalog.check else IconCatalog.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (isSelected) Accent else Color(0xFF6E6F76),
        )
    }
}

/**
 * Shown where a device list would appear but is empty. It is used both by the main sheet and by
 * the device switcher in the remote panel.
 */
@Composable
private fun EmptyDevices(searching: Boolean) {
    if (searching) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .sheetCard()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Accent,
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "Procurando TVs na rede…",
                color = MiritroPalette.textMuted,
                fontSize = 13.sp,
            )
        }
    } else {
        AppEmptyState(
            IconCatalog.tv,
            "Nenhuma TV encontrada",
            "Confirme que ela está ligada e na mesma Wi-Fi.",
            tone = StatusTone.Neutral,
        )
    }
}

/**
 * Centred text link that starts a new scan. While a search is running, the click is disabled and a
 * spinner with a searching label is shown, so the user cannot start overlapping scans from here.
 */
@Composable
private fun RescanRow(searching: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = !searching, onClick = onClick)
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (searching) {
            CircularProgressIndicator(
                modifier = Modifier.size(15.dp),
                color = Accent,
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.width(9.dp))
        }
        Text(
            text = if (searching) "Procurando…" else "Procurar novamente",
            color = Accent,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Full-width outlined button whose background, border and text all come from one tint at different
 * alphas. The icon is optional and is placed before the label when given.
 */
@Composable
private fun OutlineActionButton(
    label: String,
    tint: Color,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(tint.copy(alpha = 0.12f))
            .border(BorderStroke(1.dp, tint.copy(alpha = 0.35f)), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = tint)
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = label,
            color = tint,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ── Remote control ────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RemotePanel(
    manager: CastManager,
    device: Device,
    onPick: (Device) -> Unit,
    onRescan: () -> Unit,
    onDisconnect: () -> Unit,
) {
    val item = manager.nowPlaying
    val playing = manager.playing
    // The switcher is open or closed based on remember, so it resets to closed whenever the remote
    // panel leaves the composition, for example when a pending connection replaces it.
    var showDevices by remember { mutableStateOf(false) }

    // Artwork with now-playing overlay
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(16.dp))
            .background(MiritroPalette.themeCard),
    ) {
        // The artwork is loaded only for a non-blank URL. Otherwise a centred TV icon fills the
        // 16:9 area.
        if (!item?.imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = item?.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                IconCatalog.tv,
                contentDescription = null,
                modifier = Modifier.size(40.dp).align(Alignment.Center),
                tint = MiritroPalette.textMuted,
            )
        }
        // The gradient darkens the top and the bottom and leaves the middle clear, so the white
        // badge and the title stay readable over any artwork.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.3f),
                        0.4f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.78f),
                    )
                )
        )
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp)
                .clip(RoundedCornerShape(50))
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                IconCatalog.cast,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Accent,
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The badge text is chosen from the playing flag plus the device name and then
            // upper-cased with Locale.ROOT.
            Text(
                text = ((if (playing) "Tocando na " else "Pausado na ") + device.name).uppercase(Locale.ROOT),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.4.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
        ) {
            Text(
                text = item?.title ?: "Transmitindo",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The subtitle line is shown only when the item has a subtitle; otherwise the title
            // sits alone at the bottom.
            item?.subtitle?.let {
                Text(
                    text = it,
                    color = Color(0xFFD9DAE0),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }

    // Seek bar, shown once the duration is known
    val duration = manager.duration
    // The seek bar exists only while the duration is positive. Its drag state is remembered inside
    // this branch, so it is thrown away if the duration drops back to zero.
    if (duration > 0L) {
        // While dragging is true, the slider follows the user's finger through dragValue instead
        // of the live position from the manager. This stops incoming position updates from pulling
        // the thumb away during a drag.
        var dragging by remember { mutableStateOf(false) }
        var dragValue by remember { mutableStateOf(0f) }
        val max = duration.toFloat()
        // The value is clamped to 0..max so a position reported past the end still gives a valid
        // slider value.
        val value = (if (dragging) dragValue else manager.position.toFloat()).coerceIn(0f, max)
        // fraction drives the custom track fill by hand, because the track lambda draws its own
        // filled Box instead of using the default track.
        val fraction = if (max > 0f) value / max else 0f
        Column {
            // A single seek is sent when the drag ends, using the last drag value. It is not sent
            // on every change, and then dragging is cleared so the thumb returns to following the
            // manager's position.
            Slider(
                value = value,
                onValueChange = {
                    dragging = true
                    dragValue = it
                },
                modifier = Modifier.height(28.dp),
                onValueChangeFinished = {
                    manager.seekTo(dragValue.toLong())
                    dragging = false
                },
                thumb = {
                    Box(
                        modifier = Modifier
                            .size(if (dragging) 18.dp else 16.dp)
                            .background(Color.White, CircleShape)
                    )
                },
                track = {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Color.White.copy(alpha = 0.16f))
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(fraction)
                                .fillMaxHeight()
                                .background(MiritroPalette.brand)
                        )
                    }
                },
                valueRange = 0f..max,
            )
            Row(modifier = Modifier.fillMaxWidth()) {
                // Both labels come from the same clamped value, so they track the thumb during a
                // drag. For example, with a duration of 600000 and a value of 125000, they read
                // "2:05" and "−7:55".
                val shown = value.toLong()
                Text(
                    text = formatDuration(shown),
                    color = MiritroPalette.textMuted,
                    fontSize = 11.sp,
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = "\u2212" + formatDuration(duration - shown),
                    color = MiritroPalette.textMuted,
                    fontSize = 11.sp,
                )
            }
        }
    }

    // Playback controls
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Relative seeks of 10000 ms are sent to the manager in each direction. Any limit on the
        // resulting position is left to seekRelative.
        RoundControl(
            icon = IconCatalog.replay10,
            label = "Voltar 10 segundos",
            size = 56.dp,
            iconSize = 30.dp,
            background = Color.Transparent,
            tint = MiritroPalette.textPrimary,
            onClick = { manager.seekRelative(-10_000L) },
        )
        RoundControl(
            icon = if (playing) IconCatalog.pause else IconCatalog.play,
            label = (if (playing) "Pausar" else "Continuar"),
            size = 76.dp,
            iconSize = 32.dp,
            background = Color.White,
            tint = MiritroPalette.darkSurface,
            onClick = { manager.togglePlayback() },
        )
        RoundControl(
            icon = IconCatalog.forward10,
            label = "Avançar 10 segundos",
            size = 56.dp,
            iconSize = 30.dp,
            background = Color.Transparent,
            tint = MiritroPalette.textPrimary,
            onClick = { manager.seekRelative(10_000L) },
        )
    }

    // Device switcher and stop
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Tapping the device chip opens or closes the switcher list. A rescan is requested only
        // when the list opens, so closing it never starts a search.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(MiritroPalette.darkSurface)
                .border(BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)), RoundedCornerShape(12.dp))
                .clickable {
                    showDevices = !showDevices
                    if (showDevices) {
                        onRescan()
                    }
                }
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                IconCatalog.tv,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = MiritroPalette.textPrimary,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = device.name,
                modifier = Modifier.weight(1f, fill = false),
                color = MiritroPalette.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Icon(
                IconCatalog.refreshOutlined,
                contentDescription = "Trocar de aparelho",
                modifier = Modifier.size(16.dp),
                tint = MiritroPalette.textMuted,
            )
        }
        // The stop button hands control to onDisconnect. This panel does not tell the manager to
        // stop by itself.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Accent.copy(alpha = 0.1f))
                .border(BorderStroke(1.dp, Accent.copy(alpha = 0.35f)), RoundedCornerShape(12.dp))
                .clickable(onClick = onDisconnect),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(Accent, RoundedCornerShape(3.dp))
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Parar",
                color = Accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    // Other devices to switch to
    if (showDevices) {
        // The connected device is removed by id, so the switcher lists only the other devices. If
        // it is the only one found, the empty state is shown instead.
        val others = manager.devices.filter { it.id != device.id }
        if (others.isEmpty()) {
            EmptyDevices(searching = manager.searching)
        } else {
            DeviceGroup(title = "Trocar de aparelho") {
                others.forEachIndexed { idx, other ->
                    DeviceRow(
                        device = other,
                        isSelected = false,
                        showDivider = idx > 0,
                        onClick = { onPick(other) },
                    )
                }
            }
        }
    }
}

/**
 * Circular icon button of the given size. The label is used as the icon's contentDescription, so
 * each playback control has an accessible name even though no text is shown.
 */
@Composable
private fun RoundControl(
    icon: ImageVector,
    label: String,
    size: Dp,
    iconSize: Dp,
    background: Color,
    tint: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = label,
            modifier = Modifier.size(iconSize),
            tint = tint,
        )
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun deviceTypeLabel(device: Device): String =
    if (device.kind == Kind.CHROMECAST) "Chromecast" else "Smart TV"

/**
 * Turns milliseconds into m:ss, or h:mm:ss once an hour is reached. For example, 3725000 ms gives
 * s=3725, h=1, m=2, sec=5, so "1:02:05", while 65000 ms gives "1:05". Negative input is clamped to
 * zero and shows "0:00". Minutes are not padded when there are no hours, but they are padded to
 * two digits when hours are shown.
 */
private fun formatDuration(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0L)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec)
    else "%d:%02d".format(m, sec)
}

// Rounded dark card with a faint outline used by the sheet's sections.
private fun Modifier.sheetCard(): Modifier =
    this
        .clip(RoundedCornerShape(16.dp))
        .background(MiritroPalette.darkSurface)
        .border(BorderStroke(1.dp, Color.White.copy(alpha = 0.06f)), RoundedCornerShape(16.dp))
