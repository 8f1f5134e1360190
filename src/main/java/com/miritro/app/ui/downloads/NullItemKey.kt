package com.miritro.app.ui.downloads

// Default key/content-type selector: yields no value for any item.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null leaves items keyed by position and without a content type.
     */
    override fun invoke(item: Any?): Any? = null
}
