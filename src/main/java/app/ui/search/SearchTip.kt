package app.ui.search

/**
 * A tip shown on the search page.
 *
 * @property title Name of the tip.
 * @property example Example query shown under the title.
 */
internal data class SearchTip(val title: String, val example: String)
