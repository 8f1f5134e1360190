/*
 * Turns a per-album content-type function into a per-index one by looking up the album at each
 * index in the list.
 */
package com.miritro.app.ui.music

import com.miritro.app.data.model.AlbumItem
import kotlin.jvm.internal.Lambda

class AllAlbumsSheetContentTypeAt(
    private val contentType: Function1<AlbumItem, Any?>,
    private val items: List<AlbumItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
