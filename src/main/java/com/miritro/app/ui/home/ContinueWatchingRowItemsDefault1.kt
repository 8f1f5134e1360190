package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

// Default per-item lambda: always yields null.
object ContinueWatchingRowItemsDefault1 : Lambda<Void?>(1), Function1<Any?, Void?> {
    /**
     * The argument is ignored. Every input, null included, gives null.
     */
    override fun invoke(it: Any?): Void? = null
}
