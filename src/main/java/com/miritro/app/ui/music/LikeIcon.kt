/*
 * Draws a 24 dp heart icon that is filled or outlined depending on whether the player manager
 * reports the given song as liked.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.MiritroRed

internal class LikeIcon(private val song: SongItem) {
    @Composable
    fun Content() {
        // The liked state is looked up in MusicPlayerManager by song id each time Content runs,
        // not stored in this class, so the icon shows whatever that lookup returns at that
        // composition.
        val liked = MusicPlayerManager.isSongLiked(song.id)

        // Liked shows a filled heart in MiritroRed. Otherwise an outlined heart in partly
        // transparent white.
        Icon(
            if (liked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            "Like",
            tint = if (liked) MiritroRed else Color(0xAAFFFFFF),
            modifier = Modifier.size(24.dp)
        )
    }
}
