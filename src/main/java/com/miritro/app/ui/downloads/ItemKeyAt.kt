package com.miritro.app.ui.downloads

// Maps a list index to the key of the item at that position.
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items. The key is computed on each call.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
