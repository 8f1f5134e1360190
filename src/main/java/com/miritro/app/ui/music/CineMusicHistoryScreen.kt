package com.miritro.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** The songs played, newest first; tap to play again, clear one or all. */
@Composable
fun CineMusicHistoryScreen(selectedSongForMenu: MutableState<SongItem?>, onStartListening: () -> Unit) {
    val context = LocalContext.current
    val history = MusicPlayerManager.musicHistory
    val showClearDialog = remember { mutableStateOf(false) }

    if (history.isEmpty()) {
        MusicEmptyState("No listening history yet", onStartListening) { StartListeningButtonContent() }
        return
    }
    val items = history.toList()
    val itemContent = CineMusicHistoryItemContent(items, MusicPlayerManager.currentSong, context, history, selectedSongForMenu)
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            MusicListHeader("LISTEN HISTORY (${items.size})", { showClearDialog.value = true }) { ClearHistoryButtonContent() }
        }
        items(items.size) { index -> itemContent.invoke(this, index) }
        item { ListEndSpacer() }
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            containerColor = Color(0xFF181A26),
            title = { ClearHistoryDialogTitle() },
            text = { ClearHistoryDialogText() },
            confirmButton = {
                TextButton(onClick = {
                    MusicPlayerManager.clearMusicHistory(context)
                    showClearDialog.value = false
                }) { ClearAllLabel() }
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }) { MusicHistoryCancelLabel() } }
        )
    }
}

/** An empty list: its message and a button that leads to music. */
@Composable
internal fun MusicEmptyState(message: String, onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    Column(Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(message, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = MiritroRed), content = label)
    }
}

/** A list's header line: its title and the button that clears it. */
@Composable
internal fun MusicListHeader(title: String, onClear: () -> Unit, clearLabel: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        TextButton(onClick = onClear, content = clearLabel)
    }
}
