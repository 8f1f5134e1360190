/*
 * Maps a list index to the content type that the given function computes for that item.
 */
package com.miritro.app.ui.music

internal class ItemContentTypeSelector(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}
