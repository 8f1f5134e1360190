/*
 * Turns a numeric index into mapper applied to the item there; 1.5 selects index 1.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperFive(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
