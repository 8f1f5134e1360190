/*
 * Sort choices, each pairing an optional query key with a label resource; fromKey maps a key back
 * to its option.
 */
package app.ui.components

import app.resources.ResourceIds

enum class SortOption(val key: String?, val labelRes: Int) {
    RECENT(null, ResourceIds.sort_recent),
    POPULAR("popular", ResourceIds.sort_popular),
    YEAR("year", ResourceIds.sort_year),
    TITLE("title", ResourceIds.sort_title);

    companion object {
        fun fromKey(key: String?): SortOption {
            // Matching uses equality, so a null key finds RECENT directly, and an unknown key such
            // as "rating" also falls back to RECENT.
            return entries.find { it.key == key } ?: RECENT
        }
    }
}
