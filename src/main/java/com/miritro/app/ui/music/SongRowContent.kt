package com.miritro.app.ui.music

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.miritro.app.data.model.SongItem

import kotlin.Unit
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class SongRowContent(
    private val items: List<Any?>,
    private val context: Context,
    private val searchResultObj: MutableState<*>,
    private val selectedSongForMenu: MutableState<*>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Every entry in items must be a SongItem, or the cast throws ClassCastException. The play and
     * menu actions are built for each row, each holding that row's song. Play also gets
     * searchResultObj, and the menu action gets selectedSongForMenu.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val song = items[index] as SongItem
        SongRowItem(song, SongPlayAction(context, song, searchResultObj), SongMenuAction(song, selectedSongForMenu))
    }

    // A composable lambda compiles to a function that also takes the Composer and its change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        (content as Function4<LazyItemScope, Int, Composer, Int, Unit>).invoke(p1, p2, p3, p4)
    }
}
