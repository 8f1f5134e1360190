/*
 * Drives a paged catalog screen whose content is chosen by tab, genre, year and sort. The filters
 * and results live in one state flow. Each filter change goes through reload, which starts a
 * cached first-page observer and a network page load. Later pages are appended through
 * loadNextPage. The first tab mixes movies and series, so it keeps its own page counters. Every
 * late result is checked against a request generation counter and the filters it was fetched with,
 * and is dropped if either no longer matches.
 */
package app.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ContentCacheRepository
import app.errormessages.ErrorMessages
import com.miritro.app.models.Genre
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tp.g_2

class CatalogViewModel(initialTabIndex: Int = 0) : ViewModel() {
    /**
     * The initial tab index goes through g_2.n together with ExploreTabs.maxIndex() before it is
     * stored, as selectTab also does.
     */
    private val state = MutableStateFlow(
        ExploreUiState(selectedTabIndex = g_2.n(initialTabIndex, ExploreTabs.maxIndex()))
    )

    val uiState: StateFlow<ExploreUiState> = state

    /**
     * Generation counter bumped by every reload; loads capture it and discard their results if it
     * has since changed.
     */
    private var requestId = 0
    /**
     * Timestamp of the last failed append; loadNextPage refuses to run within 3000 ms of it, and
     * reload resets it to 0 to lift that block.
     */
    private var lastRefreshTime = 0L
    private var loadJob: Job? = null

    /**
     * Counters used only by the mixed first tab, where movies and series advance separately; they
     * are cleared on every reload.
     */
    private var moviePage = 0
    private var seriesPage = 0
    private var moviesHasMore = true
    private var seriesHasMore = true

    private companion object {
        // Alternates elements of both lists, appending the rest of the longer one.
        fun <T> interleave(a: List<T>, b: List<T>): List<T> {
            // Example: a=[1,2,3], b=[x] gives size 3 and output [1,x,2,3].
            val size = maxOf(a.size, b.size)
            val out = ArrayList<T>(a.size + b.size)
            for (i in 0 until size) {
                if (i < a.size) out += a[i]
                if (i < b.size) out += b[i]
            }
            return out
        }
    }

    /**
     * A hasMore of null marks a failed fetch, so loadPage keeps the previous hasMore instead of
     * overwriting it.
     */
    private data class PageResult(
        val items: List<ExploreItem>,
        val hasMore: Boolean?,
        val error: String? = null
    )

    init {
        observeGenres()
        loadGenres()
        reload(showLoading = true)
    }

    private fun loadGenres() {
        // Failures are swallowed here; genres reach the state only through the observer started in
        // observeGenres.
        viewModelScope.launch { runCatching { ContentCacheRepository.fetchGenres() } }
    }

    private fun observeGenres() {
        viewModelScope.launch {
            ContentCacheRepository.observeGenres().collect { genres ->
                if (genres != null) {
                    state.update { it.copy(genres = genres) }
                }
            }
        }
    }

    /**
     * Tabs 2 to 5 map to a series type filter; tabs 0 and 1 yield null.
     */
    private fun tabOrFilterLabel(tabIndex: Int) = when (tabIndex) {
        2 -> "serie"
        3 -> "anime"
        4 -> "dorama"
        5 -> "novela"
        else -> null
    }

    private fun resetPaging() {
        moviePage = 0
        seriesPage = 0
        moviesHasMore = true
        seriesHasMore = true
    }

    private fun reload(showLoading: Boolean) {
        // Cancels only the previous cache observer; page loads already running are not cancelled
        // and are filtered out by the bumped requestId instead.
        loadJob?.cancel()
        requestId += 1
        resetPaging()
        lastRefreshTime = 0L

        // The filters are captured once, so the observer keeps using them even if the state
        // changes later.
        val filters = state.value
        // Shows cached first-page content while the network request runs.
        loadJob = viewModelScope.launch {
            when (filters.selectedTabIndex) {
                // The mixed tab has no cached source and relies solely on loadPage.
                0 -> Unit

                1 -> ContentCacheRepository.observeMovies(
                    page = 1,
                    genre = filters.selectedGenreId,
                    year = filters.selectedYear,
                    sort = filters.sort
                ).collect { movies ->
                    if (movies != null) {
                        updateMovies(movies.map(::toMovieItem))
                    }
                }

                else -> ContentCacheRepository.observeSeriesCatalog(
                    page = 1,
                    type = tabOrFilterLabel(filters.selectedTabIndex),
                    genre = filters.selectedGenreId,
                    year = filters.selectedYear,
                    sort = filters.sort
                ).collect { series ->
                    if (series != null) {
                        updateMovies(series.map(::toSeriesItem))
                    }
                }
            }
        }

        // Loads the first page as a replacement rather than an append; the spinner is shown only
        // when there is nothing cached or already on screen.
        loadPage(page = 1, reset = false, showLoading = showLoading && state.value.items.isEmpty())
    }

    private fun updateMovies(items: List<ExploreItem>) {
        state.update { current ->
            if (current.page <= 1 && !current.isLoadingMore) {
                current.copy(
                    items = items,
                    isLoading = false,
                    page = 1,
                    hasMore = true,
                    error = null
                )
            } else {
                current
            }
        }
    }

    /**
     * For tabs other than the first, page is the requested page; the mixed tab ignores it and uses
     * its own counters.
     */
    private suspend fun fetchPage(filters: ExploreUiState, page: Int, targetRequestId: Int): PageResult {
        // The first tab mixes movies and series, each paged independently.
        if (filters.selectedTabIndex == 0) {
            return coroutineScope {
                // Snapshots the flags so an exhausted source is not fetched again; for that source
                // the Deferred stays null.
                val fetchMovies = moviesHasMore
                val fetchSeries = seriesHasMore

                val moviesDeferred = if (fetchMovies) {
                    async {
                        runCatching {
                            ContentCacheRepository.fetchMovieCatalog(
                                page = moviePage + 1,
                                perPage = 30,
                                genre = filters.selectedGenreId,
                                year = filters.selectedYear,
                                sort = filters.sort
                            )
                        }.getOrNull()
                    }
                } else null

                val seriesDeferred = if (fetchSeries) {
                    async {
                        runCatching {
                            ContentCacheRepository.fetchSeriesCatalog(
                                page = seriesPage + 1,
                                perPage = 30,
                                type = null,
                                genre = filters.selectedGenreId,
                                year = filters.selectedYear,
                                sort = filters.sort
                            )
                        }.getOrNull()
                    }
                } else null

                val movies = moviesDeferred?.await()
                val series = seriesDeferred?.await()

                val movieItems = movies?.takeIf { it.isWithoutError }?.data
                    ?.map(::toMovieItem) ?: emptyList()
                val seriesItems = series?.takeIf { it.isWithoutError }?.data
                    ?.map(::toSeriesItem) ?: emptyList()

                // Counters advance only for the current generation and only for a source that
                // succeeded. A short page (fewer than 30 items) ends that source.
                if (targetRequestId == requestId) {
                    if (movies?.isWithoutError == true) {
                        moviePage += 1
                        moviesHasMore = movieItems.size >= 30
                    }
                    if (series?.isWithoutError == true) {
                        seriesPage += 1
                        seriesHasMore = seriesItems.size >= 30
                    }
                }

                // A source counts as failed only if it was actually requested and did not come
                // back without error.
                val requestFailed = (fetchMovies && movies?.isWithoutError != true) ||
                        (fetchSeries && series?.isWithoutError != true)
                val allEmpty = movieItems.isEmpty() && seriesItems.isEmpty()

                // Example: movies return 30 items and series fail. requestFailed is true but
                // allEmpty is false, so hasMore is true || true = true and error is null, and the
                // movies are still shown.
                PageResult(
                    items = interleave(movieItems, seriesItems),
                    hasMore = if (requestFailed && allEmpty) null else (moviesHasMore || seriesHasMore),
                    error = if (requestFailed && allEmpty) {
                        movies?.error ?: series?.error ?: "Falha ao carregar o catálogo."
                    } else null
                )
            }
        }

        return if (filters.selectedTabIndex == 1) {
            // Exceptions from these calls are not caught here; they reach the catch in loadPage.
            val result = ContentCacheRepository.fetchMovieCatalog(
                page = page,
                perPage = 30,
                genre = filters.selectedGenreId,
                year = filters.selectedYear,
                sort = filters.sort
            )
            if (result.isWithoutError) {
                val data = result.data ?: emptyList()
                PageResult(data.map(::toMovieItem), data.size >= 30)
            } else {
                PageResult(emptyList(), null, result.error)
            }
        } else {
            val result = ContentCacheRepository.fetchSeriesCatalog(
                page = page,
                perPage = 30,
                type = tabOrFilterLabel(filters.selectedTabIndex),
                genre = filters.selectedGenreId,
                year = filters.selectedYear,
                sort = filters.sort
            )
            if (result.isWithoutError) {
                val data = result.data ?: emptyList()
                PageResult(data.map(::toSeriesItem), data.size >= 30)
            } else {
                PageResult(emptyList(), null, result.error)
            }
        }
    }

    private fun loadPage(page: Int, reset: Boolean, showLoading: Boolean) {
        // Captured before launching, so a reload that happens while this fetch suspends makes the
        // result stale.
        val targetRequestId = requestId
        viewModelScope.launch {
            // The reset flag means appending a further page; false means loading the first page.
            if (reset) {
                state.update { it.copy(isLoadingMore = true, error = null) }
            } else {
                state.update { it.copy(isLoading = showLoading, isLoadingMore = false, error = null) }
            }

            val filters = state.value
            try {
                val result = fetchPage(filters, page, targetRequestId)
                state.update { current ->
                    if (targetRequestId != requestId || !current.hasSameFilters(filters)) return@update current
                    if (reset || current.page <= 1) {
                        current.copy(
                            items = if (reset || result.error != null) current.items + result.items else result.items,
                            isLoading = false,
                            isLoadingMore = false,
                            page = page,
                            hasMore = result.hasMore ?: current.hasMore,
                            error = if (result.items.isEmpty() && result.error != null &&
                                current.items.isEmpty()
                            ) result.error else null
                        )
                    } else {
                        // Past the first page a non-append result is not merged, and only the
                        // loading flag is cleared.
                        current.copy(isLoading = false)
                    }
                }
                // A failed append throttles further page requests for a while.
                if (reset && result.hasMore == null) lastRefreshTime = System.currentTimeMillis()
            } catch (e: Exception) {
                // A thrown append error starts the same 3000 ms throttle as a failed result.
                if (reset) lastRefreshTime = System.currentTimeMillis()
                state.update { current ->
                    if (targetRequestId != requestId || !current.hasSameFilters(filters)) return@update current
                    current.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = if (current.items.isEmpty()) ErrorMessages.messageFor(e) else null
                    )
                }
            }
        }
    }

    fun refresh() = reload(showLoading = true)

    /**
     * Clears items and resets paging before reload, so the stale list is never shown under the new
     * genre. Unlike selectSort, it reloads even when the genre is unchanged.
     */
    fun selectGenre(genre: Genre?) {
        state.update {
            it.copy(
                selectedGenreId = genre?.id,
                selectedGenreName = genre?.name,
                items = emptyList(),
                page = 1,
                hasMore = true
            )
        }
        reload(showLoading = true)
    }

    fun selectSort(sort: String?) {
        // Re-selecting the current sort does nothing, avoiding a needless reload.
        if (state.value.sort == sort) return
        state.update { it.copy(sort = sort, items = emptyList(), page = 1, hasMore = true) }
        reload(showLoading = true)
    }

    fun setYear(year: Int?) {
        state.update {
            it.copy(selectedYear = year, items = emptyList(), page = 1, hasMore = true)
        }
        reload(showLoading = true)
    }

    fun selectTab(index: Int) {
        // Compares the raw index before it is passed through g_2.n.
        if (index == state.value.selectedTabIndex) return
        val safeIndex = g_2.n(index, ExploreTabs.maxIndex())
        state.update { it.copy(selectedTabIndex = safeIndex, items = emptyList(), page = 1, hasMore = true) }
        reload(showLoading = true)
    }

    fun loadNextPage() {
        val filters = state.value
        // Blocks paging when nothing more is known, when a load is running, or within 3000 ms
        // after a failed append.
        if (
            filters.hasMore &&
            !filters.isLoading &&
            !filters.isLoadingMore &&
            System.currentTimeMillis() - lastRefreshTime >= 3000
        ) {
            loadPage(page = filters.page + 1, reset = true, showLoading = false)
        }
    }

    fun onItemVisible(index: Int?) {
        val filters = state.value
        // Example: with 30 items, index 24 or higher triggers the next page; a null index does
        // nothing.
        if (index != null && index >= filters.items.size - 6) {
            loadNextPage()
        }
    }

    /**
     * Shows the full-screen spinner only if there is nothing on screen to keep.
     */
    fun retry() = reload(showLoading = state.value.items.isEmpty())
}
