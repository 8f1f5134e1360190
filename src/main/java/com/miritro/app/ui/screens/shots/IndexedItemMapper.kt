/*
 * Turns a list and a two-argument block into an index function. The function passes each index and
 * the element at that index to the block and returns the block's result.
 */
package com.miritro.app.ui.screens.shots

class IndexedItemMapper(
    private val block: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun mapItemAt(index: Int): Any? {
        return block(index, items[index])
    }

    override fun invoke(index: Int): Any? {
        return mapItemAt(index)
    }
}
