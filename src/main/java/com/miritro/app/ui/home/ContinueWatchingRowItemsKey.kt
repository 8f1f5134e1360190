/*
 * Maps a list index to key(items[index]); an index outside items throws.
 */
package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

class ContinueWatchingRowItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
