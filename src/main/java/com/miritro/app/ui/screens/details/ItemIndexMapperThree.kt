/*
 * Returns mapper's value for the item at a numeric index; 6.3 truncates to 6.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperThree(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
