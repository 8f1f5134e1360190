/*
 * Turns a per-album key function into a per-index one by reading the album at that index from the
 * list.
 */
package com.miritro.app.ui.music

import com.miritro.app.data.model.AlbumItem
import kotlin.jvm.internal.Lambda

class AllAlbumsSheetKeyAt(
    private val key: Function1<AlbumItem, Any?>,
    private val items: List<AlbumItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
