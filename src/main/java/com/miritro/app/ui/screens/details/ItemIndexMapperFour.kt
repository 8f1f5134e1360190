/*
 * Looks up items by a numeric index and returns mapper's result; 4.2 becomes index 4.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperFour(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
