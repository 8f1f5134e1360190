package com.miritro.app.ui.livetv

/** Default content type for language items: none. */
public object LiveTvNullKeyLanguage : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all language items share one content type.
     */
    override operator fun invoke(item: Any?): Void? {
        return null
    }
}
