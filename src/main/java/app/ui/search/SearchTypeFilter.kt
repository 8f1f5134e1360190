package app.ui.search

/** A search type filter option. */
internal data class SearchTypeFilter(val id: String, val label: String)
