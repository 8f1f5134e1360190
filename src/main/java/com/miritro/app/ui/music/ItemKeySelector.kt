/*
 * Maps a list index to the key the given function computes for that item.
 */
package com.miritro.app.ui.music

internal class ItemKeySelector(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items.get(index))
}
