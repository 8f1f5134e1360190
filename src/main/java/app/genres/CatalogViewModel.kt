/*
 * Loads a genre's catalog page by page into a StateFlow for the UI. The source is either a single
 * filtered source fixed at construction or, with no filter, a mode index kept in the state, where
 * 0 mixes movies and series. Each fetch captures the request counter and goes through loadByMode
 * to the movie, series or mixed loader. It then merges the returned PageResult into the state,
 * either appending or replacing. reset bumps the counter and clears the cursors so that late
 * results from an earlier round are dropped, and paging is driven by onItemVisible and
 * loadNextPage.
 */
package app.genres

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ContentCacheRepository
import app.errormessages.ErrorMessages
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CatalogViewModel(
    private val genreId: String,
    type: String?
) : ViewModel() {

    /**
     * Any non-blank type counts as a filter, including values not matched below; those load series
     * with a null type.
     */
    private val hasFilter = !type.isNullOrBlank()
    private val isMoviesOnly = type == "movies"
    /**
     * "series" is sent as "serie", the other three series kinds pass through unchanged, and
     * anything else, including "movies", yields null.
     */
    private val contentType = when (type) {
        "series" -> "serie"
        "anime", "dorama", "novela" -> type
        else -> null
    }

    private val _state = MutableStateFlow(GenreDetailUiState())
    val state: StateFlow<GenreDetailUiState> = _state

    /**
     * These cursors count the last successfully fetched page per source and are used only in mixed
     * mode; single-source modes use the page stored in the state instead.
     */
    private var moviePage = 0
    private var seriesPage = 0
    private var moviesHasMore = true
    private var seriesHasMore = true

    // Incrementado a cada reset. Um request capturado antes do reset pode
    // terminar depois — se não checarmos o id, ele sobrescreve o resultado novo na lista e/ou
    // incrementa o cursor da rodada antiga (pulando páginas que nunca foram exibidas). Capturamos
    // o id no início de cada fetch e descartamos qualquer resultado cujo id não bate mais.
    private var requestId = 0
    /**
     * Time of the last failed append; 0 disables the 3-second throttle in loadNextPage.
     */
    private var lastLoadTime = 0L

    init { fetchPage(page = 1, append = false, showLoading = true) }

    private fun reset(showLoading: Boolean) {
        // Bumped first so that every fetch already in flight fails its id check and is discarded.
        requestId++
        moviePage = 0
        seriesPage = 0
        moviesHasMore = true
        seriesHasMore = true
        lastLoadTime = 0L
        // page is reset to 1 so that the non-append guard in fetchPage does not block this fresh
        // first page.
        _state.update { it.copy(items = emptyList(), page = 1, hasMore = true) }
        fetchPage(page = 1, append = false, showLoading = showLoading)
    }

    // hasMore null = "tentar de novo"
    private fun fetchPage(page: Int, append: Boolean, showLoading: Boolean) {
        // Both id and mode are captured at call time, so a later selectIndex or reset cannot
        // change which round this coroutine belongs to.
        val id = requestId
        val mode = _state.value.localType
        viewModelScope.launch {
            _state.update {
                if (append) it.copy(isLoadingMore = true, error = null)
                else it.copy(isLoading = showLoading, isLoadingMore = false, error = null)
            }
            try {
                val result = loadByMode(mode, page, id)
                // Um carregamento que não é append não substitui a lista quando já há páginas além da primeira.
                _state.update {
                    // A stale result leaves the state untouched, including loading flags that now
                    // belong to the newer request.
                    if (id != requestId) return@update it
                    if (!append && it.page > 1) return@update it.copy(isLoading = false)
                    val merged = if (append) it.items + result.items else result.items
                    it.copy(
                        items = merged,
                        page = page,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = result.hasMore ?: it.hasMore,
                        error = if (result.items.isEmpty() && result.error != null && it.items.isEmpty()) result.error else null
                    )
                }
                // A soft failure on append starts the throttle, so scrolling does not retry in a
                // tight loop.
                if (append && result.hasMore == null) lastLoadTime = System.currentTimeMillis()
            } catch (e: Exception) {
                // This is set before the id check, so even a stale failed append throttles the
                // next attempt.
                if (append) lastLoadTime = System.currentTimeMillis()
                if (id != requestId) return@launch
                _state.update { it.copy(isLoading = false, isLoadingMore = false, error = if (it.items.isEmpty()) ErrorMessages.throwableMessage(e) else null) }
            }
        }
    }

    private data class PageResult(val items: List<Any>, val hasMore: Boolean?, val error: String? = null)

    /**
     * A filter ignores the mode index, and unknown indexes fall back to the mixed catalog.
     */
    private suspend fun loadByMode(mode: Int, page: Int, id: Int): PageResult = when {
        hasFilter -> if (isMoviesOnly) loadMovies(page) else loadSeries(page, contentType)
        else -> when (mode) {
            0 -> loadMixed(page, id)
            1 -> loadMovies(page)
            2 -> loadSeries(page, "serie")
            3 -> loadSeries(page, "anime")
            4 -> loadSeries(page, "dorama")
            5 -> loadSeries(page, "novela")
            else -> loadMixed(page, id)
        }
    }

    // A interleaving exige uma página mapeada dos dois catálogos, mas o avanço do cursor é
    // independente: uma fonte concluída não repete indefinidamente enquanto a outra continua.
    private suspend fun loadMixed(page: Int, id: Int): PageResult = coroutineScope {
        // The flags are snapshotted so that a source known to be exhausted is not requested again.
        val requestingMovies = moviesHasMore
        val requestingSeries = seriesHasMore
        val moviesRequest = if (requestingMovies) async {
            // runCatching turns an exception into null, which counts as a failure of this source
            // only, so the other source's items are still used.
            runCatching { ContentCacheRepository.fetchMovieCatalog(moviePage + 1, 30, genreId, null) }.getOrNull()
        } else null
        val seriesRequest = if (requestingSeries) async {
            runCatching { ContentCacheRepository.fetchSeriesCatalog(seriesPage + 1, 30, null, genreId, null) }.getOrNull()
        } else null

        val movieResult = moviesRequest?.await()
        val seriesResult = seriesRequest?.await()
        val movies = movieResult?.takeIf { it.isWithoutError() }?.data ?: emptyList()
        val series = seriesResult?.takeIf { it.isWithoutError() }?.data ?: emptyList()
        val mappedMovies = movies.map { ContentMapper.fromMovie(it) }
        val mappedSeries = series.map { ContentMapper.fromSeries(it) }
        // Cursors advance only when the round is still current and that source succeeded; a failed
        // source is retried at the same page next time.
        if (id == requestId) {
            if (movieResult?.isWithoutError() == true) {
                moviePage++
                moviesHasMore = movies.size >= 30
            }
            if (seriesResult?.isWithoutError() == true) {
                seriesPage++
                seriesHasMore = series.size >= 30
            }
        }
        val hadError = (requestingMovies && movieResult?.isWithoutError() != true) ||
            (requestingSeries && seriesResult?.isWithoutError() != true)
        val interleaved = PageInterleaver.interleave(mappedMovies, mappedSeries)
        // Example: movies fail and series return 10 items, the last series page. Interleaved is
        // non-empty, so hasMore is true (movies not advanced) || false = true, and the next append
        // retries movies.
        val hasMore = if (hadError && interleaved.isEmpty()) null else moviesHasMore || seriesHasMore
        PageResult(
            items = interleaved,
            hasMore = hasMore,
            error = if (interleaved.isEmpty() && hadError) {
                // The movie error wins over the series error, with a fixed message when neither
                // has one, such as an exception caught above.
                movieResult?.error ?: seriesResult?.error ?: "Falha ao carregar o catálogo."
            } else null
        )
    }

    private suspend fun loadMovies(page: Int): PageResult {
        val result = ContentCacheRepository.fetchMovieCatalog(page, 30, genreId, null)
        // On failure hasMore is null, so fetchPage keeps the previous flag.
        if (!result.isWithoutError()) return PageResult(emptyList(), null, result.error)
        val list = result.data ?: emptyList()
        return PageResult(items = list.map { ContentMapper.fromMovie(it) }, hasMore = list.size >= 30)
    }

    private suspend fun loadSeries(page: Int, type: String?): PageResult {
        val result = ContentCacheRepository.fetchSeriesCatalog(page, 30, type, genreId, null)
        if (!result.isWithoutError()) return PageResult(emptyList(), null, result.error)
        val list = result.data ?: emptyList()
        return PageResult(items = list.map { ContentMapper.fromSeries(it) }, hasMore = list.size >= 30)
    }

    fun refresh() = reset(showLoading = true)

    fun selectIndex(index: Int) {
        // Mode changes are ignored under a filter or when the index is unchanged.
        if (!hasFilter && index != _state.value.localType) {
            _state.update { it.copy(localType = index) }
            reset(showLoading = true)
        }
    }

    fun loadNextPage() {
        val state = _state.value
        if (!state.hasMore || state.isLoading || state.isLoadingMore) return
        // The throttle window is 3000 ms after a failed append.
        if (System.currentTimeMillis() - lastLoadTime < 3000) return
        fetchPage(page = state.page + 1, append = true, showLoading = false)
    }

    /** Pede a próxima página quando o índice visível chega perto do fim da lista. */
    fun onItemVisible(visibleIndex: Int?) { if (visibleIndex != null && visibleIndex >= _state.value.items.size - 6) loadNextPage() }

    /**
     * The spinner is shown only if the list was already empty, though reset clears the items
     * either way.
     */
    fun reloadIfEmpty() = reset(showLoading = _state.value.items.isEmpty())

    private companion object PageInterleaver {
        // Items alternate starting with a movie, and the leftovers follow. For example, movies m1,
        // m2, m3 and series s1 give m1, s1, m2, m3.
        fun interleave(movies: List<Any>, series: List<Any>): List<Any> {
            val result = ArrayList<Any>(movies.size + series.size)
            for (index in 0 until maxOf(movies.size, series.size)) {
                if (index < movies.size) result.add(movies[index])
                if (index < series.size) result.add(series[index])
            }
            return result
        }
    }
}
