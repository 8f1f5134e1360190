/*
 * Maps a numeric index to mapper's result for that item; 3.9 truncates to index 3.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperEight(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
