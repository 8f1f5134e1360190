/*
 * Reads items at the argument's Int value and applies mapper to the result.
 */
package com.miritro.app.ui.screens.details

class ItemIndexMapperTwo(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
