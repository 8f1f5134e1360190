/*
 * Draws the top-match section of a lazy search list as a small red label, the top song's card and
 * a spacer below it. The card gets two actions. Playing starts the top song with a queue of that
 * song followed by the similar results, which are read from the search state at tap time. The
 * other action stores the song in the shared menu-selection state so its menu can be shown.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.MusicSearchResult
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.miritroRed

internal class CineMusicTopMatchItem(
    private val topSong: SongItem,
    private val context: Context,
    private val searchResultObj: MutableState<MusicSearchResult>,
    private val selectedSongForMenu: MutableState<SongItem?>,
) {

    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "TOP MATCH",
            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
            color = miritroRed,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.sp,
        )
        TopMatchCard(
            topSong,
            {
                // The queue starts with topSong itself rather than the result's topMatch, so the
                // played song is always first, even when topMatch is null.
                val queue = listOf(topSong) + searchResultObj.value.similarResults
                MusicPlayerManager.playSong(context, topSong, queue)
            },
            { selectedSongForMenu.value = topSong },
        )
        Spacer(Modifier.height(10.dp))
    }
}
