package com.miritro.app.ui.downloads

// Maps a list index to the content type of the item at that position.
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items. contentType is applied again on each call.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
