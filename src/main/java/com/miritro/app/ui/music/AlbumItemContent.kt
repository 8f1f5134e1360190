package com.miritro.app.ui.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.miritro.app.data.model.AlbumItem

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class AlbumItemContent(
    private val items: List<Any?>,
    private val onOpenAlbum: Function1<AlbumItem, Unit>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Every entry in items must be an AlbumItem, or the cast throws ClassCastException. The click
     * action is built for each row, so it holds that row's album.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val album = items[index] as AlbumItem
        AlbumRowItem(album, AlbumRowClickAction(onOpenAlbum, album))
    }

    // A composable lambda compiles to a function that also takes the Composer and its change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        (content as Function4<LazyItemScope, Int, Composer, Int, Unit>).invoke(p1, p2, p3, p4)
    }
}
