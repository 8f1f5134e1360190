/*
 * Maps a numeric index through items and mapper; 2.7 truncates to index 2 before lookup.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperSeven(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
