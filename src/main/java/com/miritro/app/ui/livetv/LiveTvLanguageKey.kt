/*
 * Maps a lazy row index to the key of the language at that index.
 */
package com.miritro.app.ui.livetv

internal class LiveTvLanguageKey(
    private val key: Function1<String, Any>,
    private val items: List<String>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
