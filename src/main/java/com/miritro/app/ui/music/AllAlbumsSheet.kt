package com.miritro.app.ui.music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.ui.theme.textPrimary

/** Every album of the feed in a grid; choosing one closes the sheet and opens it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllAlbumsSheet(albums: List<AlbumItem>, onDismiss: () -> Unit, onSelectAlbum: (AlbumItem) -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF10121C)) {
        Text("All Albums", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp))
        val itemContent = AllAlbumsSheetItemContent(albums, onDismiss, onSelectAlbum)
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            items(albums.size) { index -> itemContent.invoke(this, index) }
        }
    }
}
