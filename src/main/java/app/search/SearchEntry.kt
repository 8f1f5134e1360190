/*
 * Models a history entry as either a typed query or an opened title.
 */
package app.search

sealed class SearchEntry {
    data class Query(val text: String) : SearchEntry()
    data class Title(
        val id: String,
        val navType: String,
        val title: String,
        val poster: String?,
        val typeLabel: String?,
        val year: String?
    ) : SearchEntry()

    /**
     * Query keys ignore case, so "Dune" and "dune" both give q:dune.
     */
    fun key(): String = when (this) {
        is Query -> "q:" + text.lowercase()
        is Title -> "t:" + navType + ":" + id
    }
}
