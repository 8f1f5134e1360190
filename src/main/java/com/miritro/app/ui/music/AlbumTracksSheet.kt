package com.miritro.app.ui.music

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.DynamicAlbum
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** The tracks of the current dynamic album; a tap plays one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumTracksSheet(album: DynamicAlbum, onDismiss: () -> Unit, onTrackClick: (SongItem) -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF10121C)) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MiritroArtworkImage(album.artworkUrl, album.title, Modifier.size(56.dp), RoundedCornerShape(10.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(album.title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(album.subtitle, color = textSecondary, fontSize = 12.sp)
                }
                IconButton(onClick = onDismiss, content = ComposableSingletonsAlbumTracksSheet.closeIcon)
            }
            Spacer(Modifier.height(10.dp))
            LazyColumn(Modifier.fillMaxWidth()) {
                items(album.tracks) { track ->
                    SongRowItem(track, onPlay = { onTrackClick(track) }, onMenu = { onTrackClick(track) })
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}
