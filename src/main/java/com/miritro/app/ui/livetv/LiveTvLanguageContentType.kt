/*
 * Maps a lazy row index to the content type of the language string at that index.
 */
package com.miritro.app.ui.livetv

internal class LiveTvLanguageContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
