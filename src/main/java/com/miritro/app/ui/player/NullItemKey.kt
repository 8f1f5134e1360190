package com.miritro.app.ui.player

/** Yields no value for any item. */
class NullItemKey {
    /**
     * Always returns null, whatever item is passed.
     */
    operator fun invoke(item: Any?): Any? = null
}
