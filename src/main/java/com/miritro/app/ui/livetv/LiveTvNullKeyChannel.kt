package com.miritro.app.ui.livetv

/** Default content type for channel items: none. */
public object LiveTvNullKeyChannel : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all channel items share one content type.
     */
    override operator fun invoke(item: Any?): Void? {
        return null
    }
}
