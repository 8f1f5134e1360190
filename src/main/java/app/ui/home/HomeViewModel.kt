/*
 * Keeps the home screen's state in StateFlows that mirror ContentCacheRepository and
 * PlaybackCache. Network work writes into the caches, and the observers started in observeCaches
 * republish what the caches hold. A refresh reloads the caches, then fetches the top-ten list and,
 * while the feed is active, a short list of community posts. Recently played items are marked with
 * a new-episode flag that comes from the series-freshness endpoint, and marked items are sorted
 * first. refreshJob and recommendationJob keep each kind of load from running twice at once.
 */
package app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ContentCacheRepository
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.HomeFeedData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import playback.ContinueWatchingItem
import playback.PlaybackCache

class HomeViewModel : ViewModel() {
    private val _feedData = MutableStateFlow<HomeFeedData?>(null)
    val feedData: StateFlow<HomeFeedData?> = _feedData

    private val _trending = MutableStateFlow<List<CommunityPost>>(emptyList())
    val trending: StateFlow<List<CommunityPost>> = _trending

    private val _communityPosts = MutableStateFlow<List<CommunityPost>>(emptyList())
    val communityPosts: StateFlow<List<CommunityPost>> = _communityPosts

    private val _mostDiscussed = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    val mostDiscussed: StateFlow<List<ContinueWatchingItem>> = _mostDiscussed

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Both jobs are checked with isActive before launching, so a second request is ignored while
     * one is still running rather than queued.
     */
    private var refreshJob: Job? = null
    private var recommendationJob: Job? = null
    /**
     * Tracks whether the feed is visible; it gates publishing and saving of community posts.
     */
    private var isActive = false

    /**
     * The latest recently played items are kept here so updateMostDiscussed can rerun when
     * freshness results arrive later.
     */
    private var posts: List<ContinueWatchingItem> = emptyList()
    private val followedSeries = mutableSetOf<String>()
    /**
     * Holds the sorted, comma-joined ids of the last freshness request; ["b","a","a"] becomes
     * "a,b", so a reordered list doesn't trigger another request.
     */
    private var lastSeriesIds: String = ""

    init {
        observeCaches()
        refresh(force = true)
    }

    fun refresh() = refresh(force = false)

    /**
     * Forces only when no feed is loaded yet, which makes refresh show the full loading state
     * instead of the refresh indicator.
     */
    fun reloadIfEmpty() = refresh(force = _feedData.value == null)

    fun setFeedActive(active: Boolean) {
        if (isActive == active) return
        isActive = active
        if (!active) {
            // A running fetch is cancelled so it can't save posts after the feed goes inactive.
            recommendationJob?.cancel()
            // Clear the posts while the feed is inactive.
            _communityPosts.value = emptyList()
        } else {
            // Fetch posts unless a refresh is already running.
            if (refreshJob?.isActive != true) loadRecommendations()
        }
    }

    private fun loadRecommendations() {
        if (recommendationJob?.isActive == true) return
        recommendationJob = viewModelScope.launch {
            val fetched = fetchTrendingOrRecent()
            // The flag is checked again after the network call, so a feed deactivated mid-fetch
            // saves nothing; the observer on observeSocialPosts then publishes what was saved.
            if (isActive) {
                ContentCacheRepository.saveSocialPosts(fetched)
            }
        }
    }

    private fun observeCaches() {
        viewModelScope.launch {
            // Each emission of up to 12 items recomputes the sorted list and may start a freshness
            // request.
            PlaybackCache.observeRecent(12).collect { items ->
                posts = items
                updateMostDiscussed()
                refreshSeriesFreshness(items)
            }
        }
        viewModelScope.launch {
            ContentCacheRepository.observeHomeFeed().collect { feed ->
                feed?.let {
                    _feedData.value = it
                    _isLoading.value = false
                    _error.value = null
                }
            }
        }
        viewModelScope.launch {
            ContentCacheRepository.observeTopTenToday().collect { items ->
                items?.let { _trending.value = it }
            }
        }
        viewModelScope.launch {
            ContentCacheRepository.observeSocialPosts().collect { items ->
                // Posts are only published while the feed is active.
                if (isActive && items != null) {
                    _communityPosts.value = filterValidPosts(items)
                }
            }
        }
    }

    private fun updateMostDiscussed() {
        val mapped = posts.map { item ->
            val hasNewEpisode = item.mediaType == "series" && followedSeries.contains(item.contentId)
            if (item.hasNewEpisode == hasNewEpisode) item else item.copy(hasNewEpisode = hasNewEpisode)
        }
        // Booleans sort false before true, so the reversed order puts flagged items first;
        // sortedWith is stable, so recency order is kept within each group.
        _mostDiscussed.value = mapped.sortedWith(compareBy { it.hasNewEpisode }.reversed())
    }

    /**
     * The top ten are saved whether or not the feed is active, but posts are fetched only while it
     * is.
     */
    private suspend fun applyFeedData(data: HomeFeedData) = coroutineScope {
        val topTenDeferred = async { fetchTopContent() }

        val topFeedsResult = topTenDeferred.await()
        ContentCacheRepository.saveTop10Today(topFeedsResult)

        if (!isActive) return@coroutineScope

        // Cancels a running loadRecommendations so both don't save posts.
        recommendationJob?.cancel()
        val refreshed = fetchTrendingOrRecent()
        ContentCacheRepository.saveSocialPosts(refreshed)
    }

    private suspend fun fetchTopContent(): List<CommunityPost> {
        return try {
            val response = ApiClient.apiService.getTopContent("all", 10, "today")
            val payload = response.body()
            // A non-2xx response, an explicit success of false or a missing body all yield an
            // empty list.
            if (!response.isSuccessful || payload?.success == false) {
                emptyList()
            } else payload?.data ?: emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            emptyList()
        }
    }

    private suspend fun fetchPostsForSort(sort: String, limit: Int): List<CommunityPost> {
        return try {
            // On timeout after 4.5 seconds withTimeoutOrNull returns null, which also becomes an
            // empty list.
            withTimeoutOrNull(4_500) {
                val response = ApiClient.apiService.getCommunityPosts(
                    sort = sort,
                    page = 1,
                    limit = limit
                )
                if (!response.isSuccessful) emptyList()
                else ResponseParser.parsePosts(response.body())
            } ?: emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * Falls back from trending (6) to most-discussed (6) to recent (12), keeping the top 6 by
     * engagement; the final result may be empty.
     */
    private suspend fun fetchTrendingOrRecent(): List<CommunityPost> {
        val trending = fetchPostsForSort(sort = "trending", limit = 6)
        if (trending.isNotEmpty()) {
            return sortByEngagement(trending).take(6)
        }

        val mostDiscussed = fetchPostsForSort(sort = "most-discussed", limit = 6)
        if (mostDiscussed.isNotEmpty()) {
            return sortByEngagement(mostDiscussed).take(6)
        }

        val recent = fetchPostsForSort(sort = "recent", limit = 12)
        return sortByEngagement(recent).take(6)
    }

    /** Keeps posts with a non-blank id; a post whose id can't be read is dropped. */
    private fun filterValidPosts(posts: List<CommunityPost>): List<CommunityPost> {
        return posts.mapNotNull { post ->
            val ok = try { post.id.isNotBlank() } catch (_: Throwable) { false }
            if (ok) post else null
        }
    }

    private fun sortByEngagement(posts: List<CommunityPost>): List<CommunityPost> {
        val withValidIds = filterValidPosts(posts)
        val comparator = compareByDescending<CommunityPost> { post ->
            (post.replyCount() * 3) + (post.likeCount() * 2)
        }.thenByDescending { post ->
            post.id.toLongOrNull() ?: 0L
        }
        return withValidIds.sortedWith(comparator)
    }

    private fun refresh(force: Boolean) {
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            try {
                // Only a forced refresh with nothing loaded shows the loading state; other
                // refreshes use the refresh indicator.
                if (force && _feedData.value == null) {
                    _isLoading.value = true
                } else {
                    _isRefreshing.value = true
                }
                _error.value = null
                val result = ContentCacheRepository.refreshCaches()
                val data = result.data
                if (result.isWithoutError() && data != null) {
                    applyFeedData(data)
                } else if (_feedData.value == null) {
                    _error.value = result.error
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (_feedData.value == null) {
                    _error.value = ErrorMessages.throwableMessage(e)
                }
            } finally {
                // Both flags are reset in finally, so they clear even on cancellation or error.
                _isLoading.value = false
                _isRefreshing.value = false
            }
        }
    }

    private fun refreshSeriesFreshness(items: List<ContinueWatchingItem>) {
        val tmdbIds = items.filter { it.mediaType == "series" }
            .mapNotNull { it.contentId?.trim()?.takeIf(String::isNotBlank) }
            .distinct()
        val serialized = tmdbIds.sorted().joinToString(",")
        // An empty id list returns here and leaves followedSeries as it was.
        if (tmdbIds.isEmpty() || serialized == lastSeriesIds) return
        lastSeriesIds = serialized

        viewModelScope.launch {
            val newIds = try {
                val response = ApiClient.apiService.getSeriesFreshness(mapOf("tmdb_ids" to tmdbIds))
                if (response.isSuccessful && response.body()?.success != false) {
                    // The keys of the response data are taken as the ids of series with new
                    // episodes.
                    response.body()?.data?.keys?.toSet() ?: emptySet()
                } else emptySet()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                emptySet()
            }
            // The set is replaced, not merged, and a failed request yields an empty set that
            // clears every flag.
            followedSeries.clear()
            followedSeries.addAll(newIds)
            updateMostDiscussed()
        }
    }
}
