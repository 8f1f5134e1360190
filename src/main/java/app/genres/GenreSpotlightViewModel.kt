/*
 * Drives a genre screen's state by loading a showcase for the selected genre type from the API and
 * caching each successful showcase by type. When the showcase request fails or has no genres, it
 * falls back to genre spotlights. Those come from ContentCacheRepository's cache when it has any;
 * otherwise genres are fetched and shown with empty references, then filled with up to three
 * titles each and saved. A generation counter stops superseded showcase requests from publishing
 * network results, and all loading and error changes go through one MutableStateFlow.
 */
package app.genres

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.auth.ContentCacheRepository
import app.auth2.ApiClient
import app.errormessages.ErrorMessages

import com.miritro.app.data.repository.GenreSpotlightCache
import com.miritro.app.data.repository.GenreSpotlightsPayload
import com.miritro.app.models.Genre
import com.miritro.app.models.GenreShowcase
import com.miritro.app.models.Movie
import com.miritro.app.models.Series

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GenreSpotlightViewModel : ViewModel() {
    companion object { private const val PAGE_SIZE = 8 }
    private val mutableState = MutableStateFlow(GenresUiState())
    val showcaseState: StateFlow<GenresUiState> = mutableState
    private val showcaseCache = HashMap<String, GenreShowcase>()
    /**
     * This counter is bumped on every showcase load and compared with the captured value after
     * each suspension point.
     */
    private var loadGeneration = 0
    init { loadGenreShowcase("all", true) }

    /**
     * Dropping the cached entry forces a network request, and passing false leaves isLoading and
     * error as they are while it runs.
     */
    fun reloadCurrentGenre() { showcaseCache.remove(mutableState.value.selectedType); loadGenreShowcase(mutableState.value.selectedType, false) }
    /**
     * While an error is shown, showLoading is false, so the error stays visible during the retry.
     */
    fun loadCurrentGenre() = loadGenreShowcase(mutableState.value.selectedType, mutableState.value.error == null)

    fun selectGenre(type: String) {
        // Reselecting the current type returns early, so no reload happens.
        if (type == mutableState.value.selectedType) return
        mutableState.update { it.copy(selectedType = type) }
        loadGenreShowcase(type, true)
    }

    private fun refreshSpotlights(showLoading: Boolean) { viewModelScope.launch {
        // Cached spotlights are accepted for up to 6 hours.
        val cached = runCatching {
            ContentCacheRepository.refreshGenreSpotlights(21_600_000L)
        }.getOrNull()
        // A cached payload with an empty spotlight list counts as a miss, so genres are fetched
        // again.
        if (cached != null && cached.spotlights.isNotEmpty()) {
            mutableState.update { it.copy(genres = cached.genres, spotlights = cached.spotlights.map { spotlight -> GenreSpotlight(spotlight.genre, spotlight.references) }, isLoading = false, error = null) }
            return@launch
        }
        // The spinner is shown only when nothing is on screen yet; if genres already exist,
        // isLoading becomes false but the error is still cleared.
        if (showLoading) mutableState.update { current -> current.copy(isLoading = current.genres.isEmpty() && current.error == null, error = null) }
        try {
            val result = ContentCacheRepository.fetchGenres()
            if (result.isWithoutError) {
                val genres = result.data.orEmpty()
                mutableState.update { it.copy(genres = genres, spotlights = genres.map(::GenreSpotlight), isLoading = false, error = null) }
                loadGenreSpotlights(genres)
            } else {
                // The failure surfaces only when no genres exist, and an existing error wins over
                // the new one; with genres shown, the error is cleared.
                mutableState.update { it.copy(isLoading = false, error = if (it.genres.isEmpty()) it.error ?: result.error else null) }
            }
        } catch (error: Exception) {
            mutableState.update { it.copy(isLoading = false, error = if (it.genres.isEmpty()) it.error ?: ErrorMessages.throwableMessage(error) else null) }
        }
    } }

    private fun loadGenreShowcase(type: String, showLoading: Boolean) { val generation = ++loadGeneration; viewModelScope.launch {
        // A cache hit publishes without checking the generation.
        showcaseCache[type]?.let { cached -> mutableState.update { it.copy(showcase = cached, isLoading = false, error = null) }; return@launch }
        if (showLoading) mutableState.update { it.copy(isLoading = it.error == null && it.genres.isEmpty(), error = null) }
        try {
            val response = ApiClient.apiService.getGenresShowcase(type)
            val body = response.body()
            val showcase = body?.data
            // A null success flag is accepted, and only an explicit false is rejected.
            if (response.isSuccessful && body?.success != false && showcase?.genres != null) {
                // The result is cached even when superseded, so a later selection of this type
                // hits the cache.
                showcaseCache[type] = showcase
                // Only the latest request may update the state.
                if (generation != loadGeneration) return@launch
                mutableState.update { it.copy(showcase = showcase, isLoading = false, error = null) }
                return@launch
            }
            if (generation != loadGeneration) return@launch
            refreshSpotlights(showLoading)
        } catch (error: Exception) {
            if (generation != loadGeneration) return@launch
            // If an error is already shown, the spotlight fallback is skipped and only the spinner
            // is stopped.
            if (mutableState.value.error != null) mutableState.update { it.copy(isLoading = false) } else refreshSpotlights(showLoading)
        }
    } }

    private suspend fun loadGenreSpotlights(genres: List<Genre>) {
        if (genres.isEmpty()) return
        // Genres are queried concurrently in batches of four.
        val references = buildMap { genres.chunked(4).forEach { batch -> coroutineScope { batch.map { genre -> async { genre.id to searchMovies(genre.id) } }.awaitAll().forEach { (id, movies) -> put(id, movies) } } } }
        // References are matched against the genres currently in state, not the argument list.
        mutableState.update { it.copy(spotlights = it.genres.map { genre -> GenreSpotlight(genre, references[genre.id].orEmpty()) }) }
        ContentCacheRepository.saveGenreSpotlights(GenreSpotlightsPayload(genres, genres.map { GenreSpotlightCache(it, references[it.id].orEmpty()) }))
    }

    private suspend fun searchMovies(genreId: String): List<Movie> {
        // Each request's failure becomes an empty list, so a failing movie call still lets series
        // results through.
        val movies = runCatching { ApiClient.apiService.getMovies(1, PAGE_SIZE, genreId).takeIf { it.isSuccessful && it.body()?.success != false }?.body()?.data.orEmpty() }.getOrDefault(emptyList())
        val series = runCatching { ApiClient.apiService.getSeries(1, PAGE_SIZE, genreId).takeIf { it.isSuccessful && it.body()?.success != false }?.body()?.data.orEmpty().map { it.toMovie() } }.getOrDefault(emptyList())
        // sortedBy on a Boolean puts titles with a backdrop first and keeps their order. Up to 16
        // titles, after duplicate ids are removed, are cut to 3.
        return (movies + series).distinctBy { it.id }.sortedBy { it.displayBackdrop().isNullOrBlank() }.take(3)
    }

    /**
     * The title falls back to name when it is null.
     */
    private fun Series.toMovie(): Movie = Movie(id, tmdbId, title = title ?: name, name = name, overview = overview, description = description, posterUrl = posterUrl, poster = poster, backdropUrl = backdropUrl, backdrop = backdrop, year = year, rating = rating, voteAverage = voteAverage, quality = quality, totalViews = totalViews, genres = genres, cast = cast, kind = kind, type = type, contentType = contentType, freshness = freshness)
}
