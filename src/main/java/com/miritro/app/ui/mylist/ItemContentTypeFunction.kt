package com.miritro.app.ui.mylist

// Maps a lazy list index to the content type of the item at that position
class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) :
    Function1<Int, Any?> {
    /**
     * Same contract as ItemKeyFunction: index must stay within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
