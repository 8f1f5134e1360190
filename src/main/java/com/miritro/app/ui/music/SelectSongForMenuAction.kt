package com.miritro.app.ui.music

import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.SongItem

/**
 * Marks a song as selected for its options menu.
 */
class SelectSongForMenuAction(
    private val song: SongItem,
    private val selectedSongForMenu: MutableState<SongItem?>
) : () -> Unit {
    override fun invoke() {
        // This always sets a non-null song and never clears the selection.
        selectedSongForMenu.value = song
    }
}
