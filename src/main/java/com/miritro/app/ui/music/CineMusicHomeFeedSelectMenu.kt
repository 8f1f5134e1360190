/*
 * Click handler that marks its song as the one whose menu is open by storing it in the shared
 * selection state.
 */
package com.miritro.app.ui.music

import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.SongItem

private class CineMusicHomeFeedSelectMenu(
    private val song: SongItem,
    private val selectedSongForMenu: MutableState<SongItem?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedSongForMenu.value = song
    }
}
