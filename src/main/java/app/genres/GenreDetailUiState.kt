/*
 * Immutable state for the paged genre detail list; the defaults describe the first page while it
 * is loading.
 */
package app.genres

data class GenreDetailUiState(
    val items: List<GenreDetailItem> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val page: Int = 1,
    val hasMore: Boolean = true,
    val localType: Int = 0,
    val error: String? = null
)
