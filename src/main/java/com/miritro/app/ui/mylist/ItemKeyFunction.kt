package com.miritro.app.ui.mylist

// Maps a lazy list index to the key of the item at that position
class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) :
    Function1<Int, Any?> {
    /**
     * index must be below items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
