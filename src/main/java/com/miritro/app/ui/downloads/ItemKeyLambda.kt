package com.miritro.app.ui.downloads

// Maps a list index to the key of the item at that position.
private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when p1 falls outside items.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
