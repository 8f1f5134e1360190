/*
 * Holds the explore screen state: loaded items, paging flags, the genre list, the active filters
 * and any error. By default it starts loading page 1 and assumes more pages follow.
 */
package app.catalog

import com.miritro.app.models.Genre

data class ExploreUiState(
    val items: List<ExploreItem> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val page: Int = 1,
    val hasMore: Boolean = true,
    val genres: List<Genre> = emptyList(),
    val selectedTabIndex: Int = 0,
    val selectedGenreId: String? = null,
    val selectedGenreName: String? = null,
    val selectedYear: Int? = null,
    val sort: String? = null,
    val error: String? = null,
)
