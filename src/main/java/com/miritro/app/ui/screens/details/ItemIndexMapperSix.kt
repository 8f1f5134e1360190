/*
 * Applies mapper to the item at a numeric index; 5.99 reads index 5.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperSix(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
