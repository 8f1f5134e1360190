/*
 * Returns mapper applied to items at a numeric index; non-numbers fail the cast, and 0.8 gives
 * index 0.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperNine(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
