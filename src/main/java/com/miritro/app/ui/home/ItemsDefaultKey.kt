package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

// Default lookup for list items: every item maps to null.
object ItemsDefaultKey : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(p1: Any?): Any? = null
}
