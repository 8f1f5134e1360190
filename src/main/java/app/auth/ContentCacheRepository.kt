/*
 * Keeps a JSON cache of catalog, feed, favorites, search and detail data in step with the network
 * API, and exposes it as Flows and one-off reads. Fetch methods run an ApiService call through
 * fetchWithCache, which joins concurrent callers on a request key and turns the Retrofit response
 * into an ApiResult. On success the data is written to the cache under a separate cache key built
 * by CacheKeys or a literal. Save methods write data obtained elsewhere, and observe methods read
 * the same keys. A failed fetch writes nothing.
 */
package app.auth

import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.errormessages.SingleFlightGroup
import com.miritro.app.data.local.cache.JsonCacheStore
import com.miritro.app.data.repository.GenreSpotlightsPayload
import com.miritro.app.data.repository.MovieDetailCache
import com.miritro.app.data.repository.SeriesDetailCache
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.FeedResponse
import com.miritro.app.models.HomeFeedData
import com.miritro.app.models.Movie
import com.miritro.app.models.SearchResultItem
import com.miritro.app.models.Series
import com.miritro.app.network.ApiService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import retrofit2.Response

object ContentCacheRepository {
    private val cacheStore: JsonCacheStore = JsonCacheStore.getInstance()
    private val apiService: ApiService = ApiClient.getApiService()

    @JvmField
    val cacheVersion: Int = JsonCacheStore.DEFAULT_SIZE

    /**
     * A one-shot suspend read rather than a Flow; maxAgeMs goes to the store, which applies the
     * age check itself.
     */
    suspend fun getCachedGenreSpotlights(maxAgeMs: Long): GenreSpotlightsPayload? {
        return cacheStore.getCached("genres:spotlights", CacheTypes.spotlightsType, maxAgeMs)
    }

    /**
     * These literal keys ("genres:list", "home:feed" and the others) must match the ones used by
     * the fetch and save methods below, or observers would read an entry nothing writes.
     */
    fun observeGenres(): Flow<List<String>?> {
        return cacheStore.observe("genres:list", CacheTypes.genreListType)
    }

    fun observeHomeFeed(): Flow<HomeFeedData?> {
        return cacheStore.observe("home:feed", CacheTypes.homeFeedType)
    }

    fun observeTopTenToday(): Flow<List<Movie>?> {
        return cacheStore.observe("home:top10:today:v2", CacheTypes.movieListType)
    }

    fun observeDetail(id: String): Flow<MovieDetailCache?> {
        return cacheStore.observe(CacheKeys.movieDetailKey(id), CacheTypes.movieDetailCacheType)
    }

    /**
     * Built from the same four filters as the cache write in fetchMovieCatalog but without limit,
     * so fetches with different page sizes share one entry per page and filter set.
     */
    fun observeMovies(page: Int, genre: String?, year: Int?, sort: String?): Flow<List<Movie>?> {
        return cacheStore.observe(CacheKeys.movieListKey(page, genre, year, sort), CacheTypes.movieListType)
    }

    fun observeSearch(query: String): Flow<List<SearchResultItem>?> {
        return cacheStore.observe(CacheKeys.searchKey(query), CacheTypes.searchResultListType)
    }

    fun observeSection(section: String, page: Int): Flow<List<Movie>?> {
        return cacheStore.observe(CacheKeys.section(section, page), CacheTypes.movieListType)
    }

    /**
     * mood defaults to null here as in fetchSeriesCatalog, so both build the same key when it is
     * omitted.
     */
    fun observeSeriesCatalog(page: Int, genre: String?, type: String?, year: Int?, mood: String? = null): Flow<List<Series>?> {
        return cacheStore.observe(CacheKeys.seriesListKey(page, genre, type, year, mood), CacheTypes.seriesListType)
    }

    fun observeSeriesDetail(id: String): Flow<SeriesDetailCache?> {
        return cacheStore.observe(CacheKeys.seriesDetailKey(id), CacheTypes.seriesDetailCacheType)
    }

    fun observeSocialPosts(): Flow<List<CommunityPost>?> {
        return cacheStore.observe("home:social-posts", CacheTypes.communityPostListType)
    }

    fun observeFavorites(): Flow<List<Movie>?> {
        return cacheStore.observe(CacheKeys.favoritesKey(), CacheTypes.favoriteListType)
    }

    // Loads up to 20 pages of 100 favorites and caches the combined list.
    suspend fun fetchAllFavorites(): ApiResult<List<Movie>> {
        val items = arrayListOf<Movie>()
        var page = 1

        // The 20-page cap bounds the loop at 2000 items even if the server keeps returning full
        // pages.
        while (page <= 20) {
            val requestKey = "favorites:$page:100"
            val response = fetchWithCache(requestKey) { apiService.getFavorites(page, 100) }

            val data = response.data
            // With nothing collected, the original error is returned. Otherwise the items so far
            // come back as a success: two full pages and then a failure on page 3 give 200 items.
            // This early return skips the cache write below.
            if (data == null) {
                return if (items.isEmpty()) response else ApiResult(data = items.toList())
            }

            items.addAll(data)
            // A short page marks the end. For example, pages of 100 and then 37 items stop after
            // page 2 with 137 items.
            if (data.size < 100) break
            page++
        }

        cacheStore.put(CacheKeys.favoritesKey(), items)
        return ApiResult(data = items)
    }

    suspend fun fetchGenres(): ApiResult<List<String>> {
        // On error the cached list is left as it was and the error result goes back to the caller.
        val response = fetchWithCache("catalog/genres") { apiService.getGenres() }
        response.data?.let { cacheStore.put("genres:list", it) }
        return response
    }

    suspend fun fetchHomeFeed(): ApiResult<HomeFeedData> {
        val response = fetchWithCache("feed/home") { apiService.getHomeFeed() }
        response.data?.let { cacheStore.put("home:feed", it) }
        return response
    }

    suspend fun fetchMovieCatalog(page: Int, limit: Int, genre: String?, year: Int?, sort: String? = null): ApiResult<List<Movie>> {
        // The request key spells absent filters as "null" and includes limit, so it only joins
        // identical in-flight calls. The cache key below omits limit.
        val requestKey = "catalog/movies:$page:$limit:$genre:$year:$sort"
        val response = fetchWithCache(requestKey) { apiService.getMovies(page, limit, genre, year, sort) }
        response.data?.let { cacheStore.put(CacheKeys.movieListKey(page, genre, year, sort), it) }
        return response
    }

    suspend fun fetchFeedPage(sectionKey: String?, page: Int, limit: Int): ApiResult<List<Movie>> {
        // Any section other than "trending", null included, is served by the releases endpoint,
        // yet the result is cached under the caller's section name, with null turned into an empty
        // name by orEmpty.
        val response = if (sectionKey == "trending") {
            fetchWithCache("feed/trending:week:$page:$limit") {
                apiService.getTrending("week", page, limit)
            }
        } else {
            fetchWithCache("feed/releases:$page:$limit") {
                apiService.getReleases(page, limit)
            }
        }
        response.data?.let { cacheStore.put(CacheKeys.section(sectionKey.orEmpty(), page), it) }
        return response
    }

    suspend fun fetchSeriesCatalog(page: Int, limit: Int, genre: String?, type: String?, year: Int?, mood: String? = null): ApiResult<List<Series>> {
        val requestKey = "catalog/series:$page:$limit:$genre:$type:$year:$mood"
        // getSeries takes type and year before genre, unlike this method's own parameter order.
        val response = fetchWithCache(requestKey) { apiService.getSeries(page, limit, type, year, genre, mood) }
        response.data?.let { cacheStore.put(CacheKeys.seriesListKey(page, genre, type, year, mood), it) }

        return response
    }

    suspend fun clearCache() {
        cacheStore.invalidate("")
    }

    suspend fun refreshCaches() {
        cacheStore.invalidate("detail:")
        cacheStore.invalidate("favorites:")
        cacheStore.remove("home:social-posts")
        cacheStore.remove("home:top-users")
    }

    // Concurrent requests with the same key share a single network call.
    private suspend fun <T> fetchWithCache(
        key: String,
        requestFactory: suspend () -> Response<FeedResponse<T>>
    ): ApiResult<T> =
        SingleFlightGroup.getDefault().singleFlight("cache:$key") {
            executeRequest(requestFactory)
        }

    private suspend fun <T> executeRequest(requestFactory: suspend () -> Response<FeedResponse<T>>): ApiResult<T> {
        return try {
            val response = requestFactory()
            val body = response.body()
            val data = body?.data
            // Three things must hold: HTTP success, a body whose success flag is not explicitly
            // false (null counts as success), and non-null data. HTTP 200 with success=false
            // yields an error built from the body message, or from the response when that message
            // is absent. A null body also fails, since data is then null.
            if (response.isSuccessful && (body == null || body.success != false) && data != null) {
                ApiResult(data = data)
            } else {
                ApiResult(error = ErrorMessages.translateMessage(body?.message, ErrorMessages.responseMessage(response)))
            }
        } catch (exception: Exception) {
            // Rethrown so coroutine cancellation reaches the caller instead of being reported as
            // an ordinary error result.
            if (exception is CancellationException) {
                throw exception
            }
            ApiResult(error = ErrorMessages.throwableMessage(exception))
        }
    }


    /**
     * Writes the entry that fetchAllFavorites replaces and observeFavorites reads.
     */
    suspend fun saveCachedList(watchlistCache: List<Movie>) {
        cacheStore.put(CacheKeys.favoritesKey(), watchlistCache)
    }

    suspend fun saveGenreSpotlights(payload: GenreSpotlightsPayload) {
        cacheStore.put("genres:spotlights", payload)
    }

    suspend fun saveSocialPosts(posts: List<CommunityPost>) {
        cacheStore.put("home:social-posts", posts)
    }

    suspend fun saveTop10Today(topMovies: List<Movie>) {
        cacheStore.put("home:top10:today:v2", topMovies)
    }

    suspend fun saveMovieDetail(key: String, cache: MovieDetailCache) {
        // The same detail object is stored under the requested key plus the movie's tmdbId and id
        // when they are not blank, so observeDetail with any of those identifiers finds it. Key
        // "abc" with tmdbId "603" and id "abc" yields keys for "abc", "603" and "abc" again.
        val keys = mutableListOf(CacheKeys.movieDetailKey(key))
        cache.movie.tmdbId?.takeIf { it.isNotBlank() }?.let { keys.add(CacheKeys.movieDetailKey(it)) }
        cache.movie.id.takeIf { it.isNotBlank() }?.let { keys.add(CacheKeys.movieDetailKey(it)) }
        cacheStore.putAll(keys, cache)
    }

    suspend fun saveSearchResults(query: String, results: List<SearchResultItem>) {
        // Keyed only by the query through CacheKeys.searchKey, the same key observeSearch reads.
        val requestKey = CacheKeys.searchKey(query)
        cacheStore.put(requestKey, results)
    }

    suspend fun saveSeriesDetail(key: String, cache: SeriesDetailCache) {
        // Same multi-key storage as saveMovieDetail, using the series tmdbId and id.
        val keys = mutableListOf(CacheKeys.seriesDetailKey(key))
        cache.series.tmdbId?.takeIf { it.isNotBlank() }?.let { keys.add(CacheKeys.seriesDetailKey(it)) }
        cache.series.id.takeIf { it.isNotBlank() }?.let { keys.add(CacheKeys.seriesDetailKey(it)) }
        cacheStore.putAll(keys, cache)
    }
}
