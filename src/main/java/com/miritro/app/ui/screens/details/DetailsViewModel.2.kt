/*
 * Loads the detail screen for one movie or series and publishes each piece of it through its own
 * StateFlow. loadContent is the entry point. It skips repeated requests, cancels the earlier jobs,
 * registers a view, checks the favorite flag and resets every flow. Then it fetches the details,
 * plus related titles on a full load, and finally starts the social shelf: community posts, and an
 * AI insight for logged-in users. Network calls rethrow CancellationException so cancelled jobs
 * stop, while other failures become null, false or an unchanged flow. Favorites, reports and
 * episode entries are separate entry points that write to the same flows.
 */
package com.miritro.app.ui.screens.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import content.resolveMovieId
import content.resolveSeriesId
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.SingleFlightGroup
import com.miritro.app.models.AiContentInsightData
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.FavoriteRequest
import com.miritro.app.models.Movie
import com.miritro.app.models.Season
import com.miritro.app.models.Series
import com.miritro.app.models.ViewRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.lang.reflect.Type

class DetailsViewModel : ViewModel() {

    private val _movieDetails = MutableStateFlow<Movie?>(null)
    val movieDetails: StateFlow<Movie?> = _movieDetails
    private val _seriesDetails = MutableStateFlow<Series?>(null)
    val seriesDetails: StateFlow<Series?> = _seriesDetails
    private val _selectedContent = MutableStateFlow<List<Movie>>(emptyList())
    val selectedContent: StateFlow<List<Movie>> = _selectedContent
    private val _relatedMovies = MutableStateFlow<List<Movie>>(emptyList())
    val relatedMovies: StateFlow<List<Movie>> = _relatedMovies
    private val _relatedSeries = MutableStateFlow<List<Series>>(emptyList())
    val relatedSeries: StateFlow<List<Series>> = _relatedSeries
    private val _seasons = MutableStateFlow<List<Season>>(emptyList())
    val seasons: StateFlow<List<Season>> = _seasons
    private val _playbackSource = MutableStateFlow<String?>(null)
    val playbackSource: StateFlow<String?> = _playbackSource
    private val _contentInfo = MutableStateFlow<TrailerPanelState?>(null)
    val contentInfo: StateFlow<TrailerPanelState?> = _contentInfo
    private val _playbackError = MutableStateFlow<String?>(null)
    val playbackError: StateFlow<String?> = _playbackError
    private val _shelves = MutableStateFlow<Map<String, EpisodeInfoState>>(emptyMap())
    val shelves: StateFlow<Map<String, EpisodeInfoState>> = _shelves
    /**
     * Each load overwrites this in fetchSeriesDetails or fetchMovieDetails before anything is
     * fetched.
     */
    private val _contentType = MutableStateFlow("movie")
    val contentType: StateFlow<String> = _contentType
    /**
     * Starts true so the screen shows loading before the first loadContent; it goes false after
     * each load ends, whether or not the content arrived.
     */
    private val _isLoadingDetails = MutableStateFlow(true)
    val isLoadingDetails: StateFlow<Boolean> = _isLoadingDetails
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    private val _isFavorite = MutableStateFlow(false)
    val isFavorite: StateFlow<Boolean> = _isFavorite
    private val _favoriteMessage = MutableStateFlow<String?>(null)
    val favoriteMessage: StateFlow<String?> = _favoriteMessage
    private val _communityPosts = MutableStateFlow<List<CommunityPost>>(emptyList())
    val communityPosts: StateFlow<List<CommunityPost>> = _communityPosts
    private val _aiInsight = MutableStateFlow<AiContentInsightData?>(null)
    val aiInsight: StateFlow<AiContentInsightData?> = _aiInsight
    /**
     * Covers only the social shelf (posts and insight), not the main details.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val gson = Gson()
    /**
     * The "type:id:fullDetails" key of the last request loadContent accepted, used to skip
     * repeated requests.
     */
    private var currentContentKey: String? = null
    /**
     * Each of these jobs is cancelled before it is replaced, so at most one of each kind runs at a
     * time.
     */
    private var contentJob: Job? = null
    private var socialShelfJob: Job? = null
    private var movieJob: Job? = null
    private var playbackJob: Job? = null

    fun clearFavoriteMessage() {
        _favoriteMessage.value = null
    }

    /**
     * Does nothing when logged out, and a non-success response returns without touching the flag.
     * The flag is read from data.is_favorite first and from a top-level is_favorite when that is
     * absent.
     */
    private suspend fun checkFavorite(id: String, type: String) {
        if (!SessionManager.isLoggedIn()) return
        runCatching {
            val response = ApiClient.apiService.checkFavorite(type, id).takeIf { it.isSuccessful } ?: return
            val body = response.body()
            val data = body?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            val value = (data?.get("is_favorite") ?: body?.get("is_favorite"))?.takeIf { !it.isJsonNull }
            // A value that is not a boolean counts as "not favorite".
            _isFavorite.value = runCatching { value?.asBoolean == true }.getOrDefault(false)
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * A non-success status, a missing body or any non-cancellation exception all give null, which
     * fetchMovieDetails treats as not loaded.
     */
    private suspend fun fetchMovie(id: String): Movie? {
        return try {
            val response = SingleFlightGroup.getInstance().singleFlight("playback/movies/$id") {
                ApiClient.apiService.getPlaybackMovie(id)
            }
            if (response.isSuccessful) response.body()?.data else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun fetchSeries(id: String): Series? {
        return try {
            val response = SingleFlightGroup.getInstance().singleFlight("catalog/series/$id") {
                ApiClient.apiService.getSeriesDetails(id)
            }
            if (response.isSuccessful) response.body()?.data else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Gives null when the request fails, but an empty list when it succeeds without data. The
     * caller keeps the reset seasons on null and stores the empty list otherwise.
     */
    private suspend fun fetchSeriesSeasons(id: String): List<Season>? {
        return try {
            val response = SingleFlightGroup.getInstance().singleFlight("playback/series/$id/seasons") {
                ApiClient.apiService.getPlaybackSeriesSeasons(id)
            }
            if (response.isSuccessful) response.body()?.data ?: emptyList() else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The launched job only checks the favorite state; the playback source is just cleared here.
     */
    private fun loadPlayback(id: String, type: String) {
        playbackJob?.cancel()
        _playbackSource.value = null
        playbackJob = viewModelScope.launch {
            checkFavorite(id, type)
        }
    }

    /**
     * Posts are fetched first, then the insight, and isLoading stays true across both. Without a
     * "data" array the posts keep the empty list loadContent set, and a null Gson result is stored
     * as an empty list.
     */
    private fun loadSocialShelf(type: String, id: String, title: String?) {
        socialShelfJob?.cancel()
        socialShelfJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = ApiClient.apiService.getCommunityPosts("recent", 1, 5, type, id)
                if (response.isSuccessful) {
                    val data = response.body()?.getAsJsonArray("data")
                    if (data != null) {
                        val listType: Type = object : TypeToken<List<CommunityPost>>() {}.type
                        val posts: List<CommunityPost>? = gson.fromJson(data, listType)
                        _communityPosts.value = posts ?: emptyList()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Community posts are optional; the insight is still requested.
            }

            // Logged-out users get posts only, and the loading flag is cleared before leaving.
            if (!SessionManager.isLoggedIn()) {
                _isLoading.value = false
                return@launch
            }

            try {
                val response = ApiClient.apiService.aiContentInsight(type, id, title)
                if (response.isSuccessful) _aiInsight.value = response.body()?.data
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A missing insight leaves the previous value untouched.
            }
            _isLoading.value = false
        }
    }

    /**
     * A null from buildTrailerPanelState is replaced with an empty TrailerPanelState, so
     * contentInfo is never null after this call.
     */
    private fun loadBundle(value: String) {
        _contentInfo.value = buildTrailerPanelState(value) ?: TrailerPanelState(null, null)
    }

    /**
     * Used for movies and series alike; the launched job only calls registerView.
     */
    private fun loadMovieDetailsJob(id: String, type: String) {
        movieJob?.cancel()
        movieJob = viewModelScope.launch {
            registerView(id, type)
        }
    }

    /**
     * The response is ignored, and any failure other than cancellation is swallowed.
     */
    private suspend fun registerView(id: String, type: String) {
        runCatching {
            ApiClient.apiService.registerView(ViewRequest(type, id))
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * sent is true only when the HTTP status is a success. The job is not stored, so a later
     * loadContent does not cancel a report.
     */
    fun reportContent(
        contentId: String,
        contentType: String,
        reason: String,
        seasonNumber: Int?,
        episodeNumber: Int?,
        onResult: ((success: Boolean, message: String) -> Boolean)?
    ) {
        viewModelScope.launch {
            val sent = try {
                ApiClient.apiService.reportContent(contentId, contentType, reason, seasonNumber, episodeNumber).isSuccessful
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            notifyReportResult(
                onResult,
                sent,
                if (sent) "Denúncia enviada." else "Não foi possível enviar a denúncia."
            )
        }
    }

    private fun notifyReportResult(
        onResult: ((success: Boolean, message: String) -> Boolean)?,
        success: Boolean,
        message: String
    ) {
        // If onResult is null or returns anything but true, the message falls back to
        // favoriteMessage. For example, a callback returning false still shows "Denúncia enviada."
        // there.
        if (onResult?.invoke(success, message) != true) _favoriteMessage.value = message
    }

    /**
     * coroutineScope returns only after the launched related-series child finishes, so
     * isLoadingDetails stays true until then. The result depends only on seasons: a series whose
     * details load but which has no seasons still returns false and gets the error message.
     */
    private suspend fun fetchSeriesDetails(
        seriesId: String,
        autoLoad: Boolean,
        fullDetails: Boolean
    ): Boolean = coroutineScope {
        _contentType.value = "series"
        // The series itself names the screen and the social shelf; a full load also brings its
        // related series, as fetchMovieDetails does for a movie.
        val series = fetchSeries(seriesId)
        _seriesDetails.value = series
        if (fullDetails && series != null) launch { loadRelatedSeries(series) }
        // On failure the seasons keep the empty list loadContent set.
        val seasons = fetchSeriesSeasons(seriesId) ?: return@coroutineScope false
        _seasons.value = seasons
        seasons.isNotEmpty()
    }

    /**
     * Like the series path, coroutineScope waits for the related-movies child before returning
     * true.
     */
    private suspend fun fetchMovieDetails(
        movieId: String,
        autoLoad: Boolean,
        fullDetails: Boolean
    ): Boolean = coroutineScope {
        _contentType.value = "movie"
        val movie = fetchMovie(movieId) ?: return@coroutineScope false
        _movieDetails.value = movie

        if (fullDetails) {
            launch { loadRelatedMovies(movie) }
        }
        true
    }

    /**
     * The first genre's id is used when it is not blank, otherwise null, which makes the key
     * "related/movies:null:14". The current list and the response are merged, passed to
     * excludeSameMovie and deduplicated by resolved id, keeping the first copy. For example, 14
     * distinct results are cut to 12. An empty result leaves the previous list in place.
     */
    private suspend fun loadRelatedMovies(movie: Movie) {
        runCatching {
            val genreId = movie.genres?.firstOrNull()?.id?.takeIf { !it.isBlank() }
            val response = SingleFlightGroup.getInstance().singleFlight("related/movies:$genreId:14") {
                ApiClient.apiService.getMovies(genreId, 14)
            }

            if (response.isSuccessful) {
                val related = excludeSameMovie(
                    _relatedMovies.value + response.body()?.data.orEmpty(),
                    movie
                ).distinctBy { it.resolveMovieId() }.take(12)

                if (related.isNotEmpty()) _relatedMovies.value = related
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * Same steps as loadRelatedMovies, applied to series and keyed by resolveSeriesId.
     */
    private suspend fun loadRelatedSeries(series: Series) {
        runCatching {
            val genreId = series.genres?.firstOrNull()?.id?.takeIf { !it.isBlank() }
            val response = SingleFlightGroup.getInstance().singleFlight("related/series:$genreId:14") {
                ApiClient.apiService.getSeries(genreId, 14)
            }

            if (response.isSuccessful) {
                val related = excludeSameSeries(
                    _relatedSeries.value + response.body()?.data.orEmpty(),
                    series
                ).distinctBy { it.resolveSeriesId() }.take(12)

                if (related.isNotEmpty()) _relatedSeries.value = related
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * Any requestedType other than "series" is loaded as a movie. fullDetails is part of the key,
     * so asking for full details after a short load fetches again.
     */
    fun loadContent(
        id: String,
        requestedType: String,
        fullDetails: Boolean = false,
        force: Boolean = false
    ) {
        val normalizedType = if (requestedType == "series") "series" else "movie"
        val requestKey = "$normalizedType:$id:$fullDetails"
        val hasResolvedContent = _movieDetails.value != null || _seriesDetails.value != null
        val isSameRequestInFlight = contentJob?.isActive == true
        // The request is skipped when it is not forced, has the same key, and content is already
        // shown or the same job is still running. If an earlier attempt failed and finished, both
        // details are null and the same request runs again.
        if (!force && requestKey == currentContentKey && (hasResolvedContent || isSameRequestInFlight)) return

        currentContentKey = requestKey
        // The content and social jobs are cancelled here; the view and playback jobs are cancelled
        // inside their own helpers.
        contentJob?.cancel()
        socialShelfJob?.cancel()
        loadMovieDetailsJob(id, normalizedType)

        _seasons.value = emptyList()
        loadPlayback(id, normalizedType)

        // Every flow is reset before fetching, so nothing from the previous title mixes with the
        // new one.
        contentJob = viewModelScope.launch {
            _isLoadingDetails.value = true
            _relatedMovies.value = emptyList()
            _movieDetails.value = null
            _seriesDetails.value = null
            _selectedContent.value = emptyList()
            _relatedSeries.value = emptyList()
            _communityPosts.value = emptyList()
            _aiInsight.value = null
            _contentInfo.value = null
            _isFavorite.value = false
            _errorMessage.value = null
            _shelves.value = emptyMap()
            _playbackError.value = null

            val loaded = if (normalizedType == "series") {
                fetchSeriesDetails(id, autoLoad = true, fullDetails = fullDetails)
            } else {
                fetchMovieDetails(id, autoLoad = true, fullDetails = fullDetails)
            }
            // The generic message is set only when nothing loaded and no message is already
            // present.
            if (!loaded && _errorMessage.value == null) {
                _errorMessage.value = "Este conteúdo não está disponível no momento."
            }

            _isLoadingDetails.value = false
            // The title is null when both fetches failed, and the social shelf is still requested
            // with it.
            val title = _movieDetails.value?.title ?: _seriesDetails.value?.title
            loadSocialShelf(normalizedType, id, title)
        }
    }

    /**
     * The key comes from episodeKey, so a second call for the same season and episode replaces the
     * earlier entry. For example, season 1 episode 2 is stored once. Each text value goes through
     * cleanOrNull first.
     */
    fun updateEpisodeProgress(tmdbId: String, season: Int, episode: Int, url: String?, msg: String?, ai: String?) {
        val key = episodeKey(season, episode)
        _shelves.value = _shelves.value + (key to EpisodeInfoState(
            available = false,
            streamUrl = cleanOrNull(url),
            subtitles = cleanOrNull(msg),
            insight = cleanOrNull(ai)
        ))
    }

    /**
     * Logged-out users get a message and no request is made. Remove or add is chosen from the
     * local flag, and only a thrown exception leads to the failure message; the response status is
     * not inspected.
     */
    fun toggleFavorite(contentId: String, contentType: String) {
        if (!SessionManager.isLoggedIn()) {
            _favoriteMessage.value = "Entre na sua conta para favoritar."
            return
        }
        viewModelScope.launch {
            runCatching {
                if (_isFavorite.value) {
                    ApiClient.apiService.removeFavorite(contentType, contentId)
                    _isFavorite.value = false
                    _favoriteMessage.value = "Removido dos favoritos."
                } else {
                    ApiClient.apiService.addFavorite(FavoriteRequest(contentType, contentId))
                    _isFavorite.value = true
                    _favoriteMessage.value = "Adicionado aos favoritos."
                }
            }.onFailure {
                if (it is CancellationException) throw it
                _favoriteMessage.value = "Nao foi possivel atualizar os favoritos."
            }
        }
    }

    /**
     * The ids of base win and detail only fills them when missing. For videoUrl and links, detail
     * wins when it is non-blank or non-empty. For example, a blank detail videoUrl keeps
     * base.videoUrl.
     */
    private fun mergeMovie(base: Movie, detail: Movie?): Movie {
        if (detail == null) return base
        return base.copy(
            tmdbId = base.tmdbId ?: detail.tmdbId,
            imdbId = base.imdbId ?: detail.imdbId,
            videoUrl = detail.videoUrl
                ?.takeIf { it.isNotBlank() }
                ?: base.videoUrl,
            links = detail.links
                ?.takeIf { it.isNotEmpty() }
                ?: base.links
        )
    }
}
