/*
 * Drives a vertical feed of shots in one of two modes: a fixed episode list for a series, or an
 * open-ended feed built from a shot pool. In feed mode the full pool sits in `shots`,
 * `ShotSelector.buildFeed` orders it into `pendingBuffer`, and `mergeBuffered` moves batches from
 * that queue into `uiState` as the user scrolls. Reloads bump `requestGeneration`, and every
 * background coroutine compares its captured generation before writing, so results from an older
 * category or refresh are dropped. After the pool settles, `loadSeriesShots` fetches resume
 * episodes of recently watched series and `triggerRefill` slots them into the buffer. `initialize`
 * is meant to run once, before scrolling callbacks arrive.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import com.miritro.app.MiritroApp
import com.miritro.app.models.Shot
import com.miritro.app.models.TorsaTo
import app.errormessages.ErrorMessages
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Views, likes and seen-marks are updated optimistically in `state` and rolled back or corrected
 * when the server answers.
 */
class ShotsViewModel : ViewModel() {

    private val state = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = state.asStateFlow()

    /**
     * Anchor for the first feed request only; `reload` reads it and sets it to null, so later
     * reloads start unanchored.
     */
    private var initialShotId: Long? = null
    private var seriesId: Long? = null
    private var initialized = false
    /**
     * Ids whose view registration is pending or succeeded; a failed registration removes the id so
     * a later `onShotViewed` can retry.
     */
    private val viewedIds = mutableSetOf<Long>()
    private val random = Random(System.nanoTime())
    /**
     * Ordered shots not yet shown; `mergeBuffered` takes from the front, and `triggerRefill`
     * inserts series episodes at fixed positions.
     */
    private val pendingBuffer = ArrayDeque<Shot>()
    /**
     * Whole known pool, the input to `ShotSelector.buildFeed`; it is not the visible list.
     */
    private var shots: List<Shot> = emptyList()
    private var poolExhausted = false
    private var loadJob: Job? = null
    /**
     * Changed only by `reload(clearCurrent = true)`; coroutines capture it at launch and discard
     * their result when it has moved on.
     */
    private var requestGeneration = 0
    private var seriesLoading = false
    /**
     * Keeps `ShotWatchStore.markFeedSeen` to one call per id for the life of this ViewModel.
     */
    private val recordedViewIds = HashSet<Long>()
    /**
     * Ids liked or unliked in this session; `fetchPage` keeps their local like count and flag
     * instead of the pool's copy.
     */
    private val likeInFlight = mutableSetOf<Long>()
    /**
     * Resume episodes found by `loadSeriesShots`, waiting for `triggerRefill` to place them.
     */
    private val seriesShots = ArrayList<Shot>()

    /**
     * Categories are requested as soon as the ViewModel exists; any failure leaves the list
     * unchanged, since only `onSuccess` writes state.
     */
    init {
        loadCategories()
    }

    private fun loadCategories() {
        viewModelScope.launch {
            runCatching {
                val response = ApiClient.apiService.getShotCategories()
                if (response.isSuccessful) {
                    response.body()?.data ?: emptyList()
                } else {
                    emptyList()
                }
            }.onSuccess { categories ->
                state.update { it.copy(categories = categories) }
            }
        }
    }

    /**
     * Picks up to two recently watched series that also appear in the current pool, fetches their
     * episodes and keeps each episode where the user should continue and which is not yet seen.
     */
    private fun loadSeriesShots() {
        // Runs only for the unfiltered feed, not on a series screen, and not while `seriesLoading`
        // is set.
        if (seriesLoading || seriesId != null || state.value.selectedCategory != null) return

        val appContext = appContext() ?: return
        seriesLoading = true
        val generation = requestGeneration

        viewModelScope.launch {
            // The history is matched against the series present in the pool, not against the
            // visible shots.
            val activeSeriesIds = shots.mapNotNullTo(HashSet()) { it.seriesId }

            val history =
                runCatching { ShotWatchStore.getRecentShots(appContext) }
                    .getOrDefault(emptyList())

            // History entries are pairs of series id and anchor shot id; `filter` keeps their
            // stored order, so the first two matching series are fetched.
            val targets =
                history
                    .filter { it.first in activeSeriesIds }
                    .take(2)

            if (targets.isEmpty()) {
                return@launch
            }

            val viewed = runCatching { ShotWatchStore.getViewedIds(appContext) }.getOrDefault(emptySet())
            val seenIds = resolveSource().seenIds
            val preloaded = mutableListOf<Shot>()

            for ((seriesToLoad, anchorShotId) in targets) {
                val fetched =
                    try {
                        val response =
                            ApiClient.apiService.getTorsaToEpisodes(seriesToLoad)

                        // A body without a `success` flag counts as success; only an explicit
                        // false rejects it.
                        if (response.isSuccessful && response.body()?.success != false) {
                            response.body()?.data?.episodes
                        } else {
                            null
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine stops; any other error just
                        // skips that series.
                        throw e
                    } catch (e: Throwable) {
                        null
                    }
                val episodes = fetched ?: emptyList()

                val target = findResumeTarget(episodes, viewed, anchorShotId)
                // Only a `Continue` target yields an episode; other kinds and an unresolved target
                // skip the series.
                if (target == null || target.kind != ResumeTarget.Kind.Continue) continue

                val selected = episodes.getOrNull(target.index) ?: continue
                if (!seenIds.contains(selected.id)) {
                    preloaded.add(selected)
                }
            }

            // A reload since launch discards the result; otherwise `seriesShots` is replaced as a
            // whole, not appended to.
            if (generation == requestGeneration && preloaded.isNotEmpty()) {
                seriesShots.clear()
                seriesShots.addAll(preloaded)
                triggerRefill()
            }
        }
    }

    /**
     * A second call is ignored, so changing the screen's arguments needs a new ViewModel.
     */
    fun initialize(shotId: Long?, seriesId: Long?) {
        if (initialized) return
        initialized = true
        this.initialShotId = shotId
        this.seriesId = seriesId

        // The warm cache is used only for the plain feed; a cached feed is applied here and no
        // reload runs.
        if (seriesId == null && shotId == null) {
            ShotWarmCache.takeCachedFeed()?.let { cached ->
                applyCachedFeed(cached)
                return
            }
        }

        when {
            seriesId != null -> {
                loadEpisodes(seriesId)
            }
            else -> {
                reload(clearCurrent = true)
            }
        }
    }

    /**
     * `index` is the position the user is on; it is marked seen, and more shots are added only
     * near the end, e.g. with 10 shots index 6 returns and index 7 proceeds.
     */
    fun loadMore(index: Int) {
        if (seriesId != null) return

        val current = state.value
        current.shots.getOrNull(index)?.let { recordView(it.id) }
        if (index < current.shots.size - 3 || current.isLoading) return

        // Buffered shots come first; a running `loadJob` is left to append because it checks
        // `isLoadingMore`; a new forced fetch starts only while the pool is not exhausted;
        // otherwise the feed ends.
        if (pendingBuffer.isNotEmpty()) {
            val merged = mergeBuffered(current.shots, screenSize = 10)
            state.value = state.value.copy(shots = merged, hasMore = true)
        } else if (loadJob?.isActive == true) {
            state.update { it.copy(isLoadingMore = true) }
        } else if (!poolExhausted) {
            state.update { it.copy(isLoadingMore = true) }
            fetchPage(category = current.selectedCategory, generation = requestGeneration, forceRefresh = true)
        } else {
            state.update { it.copy(isLoadingMore = false, hasMore = false) }
        }
    }

    /**
     * Series mode refetches episodes; feed mode runs a full reload with a new generation.
     */
    fun refresh() {
        if (seriesId != null) {
            loadEpisodes(seriesId!!)
        } else {
            reload(clearCurrent = true)
        }
    }

    fun selectCategory(category: String?) {
        if (seriesId != null) return
        if (state.value.selectedCategory == category) return

        // The old category's shots are cleared at once, so they do not show while the new feed
        // loads.
        state.update { it.copy(selectedCategory = category, shots = emptyList(), hasMore = true) }
        reload(clearCurrent = true)
    }

    fun onShotViewed(shotId: Long) {
        // `add` returns false for an id already counted, so each shot is counted once unless a
        // failure removes it.
        if (!viewedIds.add(shotId)) return
        if (seriesId == null) {
            recordView(shotId)
        }
        state.update { current ->
            current.copy(
                shots = current.shots.map {
                    // Optimistic view count, reversed below if registration fails.
                    if (it.id == shotId) it.copy(viewsCount = it.viewsCount + 1) else it
                },
            )
        }

        viewModelScope.launch {
            val success =
                runCatching {
                    val response = ApiClient.apiService.registerShotView(shotId)
                    response.isSuccessful
                }.getOrDefault(false)

            if (!success) {
                viewedIds.remove(shotId)
                state.update { current ->
                    current.copy(
                        shots = current.shots.map {
                            // The rollback never takes the count below zero.
                            if (it.id == shotId) it.copy(viewsCount = (it.viewsCount - 1).coerceAtLeast(0L)) else it
                        },
                    )
                }
            }
        }
    }

    fun toggleLike(shot: Shot) {
        // The copy in state is preferred, since the caller's shot may hold an older like state.
        val current = state.value.shots.firstOrNull { it.id == shot.id } ?: shot
        val oldValue = current.userLiked
        val optimistic =
            current.copy(
                likesCount = (current.likesCount + if (oldValue) -1 else 1).coerceAtLeast(0),
                userLiked = !oldValue,
            )
        updateShot(optimistic)
        likeInFlight.add(current.id)

        viewModelScope.launch {
            val result =
                try {
                    val response =
                        if (oldValue) ApiClient.apiService.unlikeShot(current.id)
                        else ApiClient.apiService.likeShot(current.id)

                    if (response.isSuccessful) {
                        response.body()?.data
                    } else {
                        null
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    null
                }

            // A null result covers a non-success response, an empty body and any thrown error; the
            // pre-toggle copy is restored.
            if (result == null) {
                updateShot(current)
            } else {
                // The server's count and flag replace the optimistic values.
                updateShot(optimistic.copy(likesCount = result.likesCount, userLiked = result.liked))
            }
        }
    }

    /**
     * Series mode shows all episodes at once, so `hasMore` is false and `loadMore` returns early.
     */
    private fun loadEpisodes(seriesId: Long) {
        state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            runCatching {
                val response = ApiClient.apiService.getTorsaToEpisodes(seriesId)
                if (response.isSuccessful && response.body()?.success != false) {
                    response.body()?.data
                } else null
            }.onSuccess { data ->
                if (data != null && data.episodes.isNotEmpty()) {
                    state.update {
                        it.copy(
                            shots = data.episodes,
                            series = data.series,
                            isLoading = false,
                            hasMore = false,
                            error = null,
                        )
                    }
                } else {
                    state.update {
                        // An existing error message is kept rather than replaced by the generic
                        // one.
                        it.copy(isLoading = false, error = it.error ?: "Não foi possível carregar.")
                    }
                }
            }.onFailure { e ->
                state.update { it.copy(isLoading = false, error = ErrorMessages.messageFor(e)) }
            }
        }
    }

    private fun recordView(shotId: Long) {
        if (!recordedViewIds.add(shotId)) return
        // The `return` leaves `recordView` when no context is available; errors from the store are
        // swallowed.
        runCatching { ShotWatchStore.markFeedSeen(appContext() ?: return, shotId) }
    }

    /**
     * Replaces the shot with the same id; if it is not visible, nothing changes.
     */
    private fun updateShot(shot: Shot) {
        state.update { current ->
            current.copy(shots = current.shots.map { if (it.id == shot.id) shot else it })
        }
    }

    private fun reload(clearCurrent: Boolean) {
        if (clearCurrent) {
            // Incrementing before launch makes every earlier coroutine discard its result at its
            // generation check.
            val generation = ++requestGeneration
            loadJob?.cancel()
            pendingBuffer.clear()
            shots = emptyList()
            poolExhausted = false
            val category = state.value.selectedCategory
            val anchorId = initialShotId
            initialShotId = null

            state.update { it.copy(isLoading = true, isLoadingMore = false, hasMore = true, error = null) }

            viewModelScope.launch {
                val context = appContext()
                val cachedPool =
                    if (context == null) {
                        null
                    } else {
                        try {
                            ShotFeedPool.getCachedPool(context, category)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            null
                        }
                    }

                var fetched: List<Shot> = emptyList()
                var fetchError: Throwable? = null
                // An anchored start always asks the feed; otherwise a cached pool is enough.
                if (anchorId != null || cachedPool == null) {
                    try {
                        val response =
                            ApiClient.apiService.getShotsFeed(
                                anchorId?.let { it + 1 },
                                if (anchorId != null) 20 else 50,
                                category,
                                if (anchorId != null) null else ShotFeedPool.sessionSeed(),
                            )
                        val data =
                            if (response.isSuccessful && response.body()?.success != false) {
                                response.body()?.data
                            } else {
                                null
                            }
                        fetched = data?.shots ?: emptyList()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        fetchError = e
                    }
                }

                if (generation != requestGeneration) return@launch

                // Fetched shots come first and win on duplicate ids; cached pool shots fill in
                // after them in their own order.
                val merged = LinkedHashMap<Long, Shot>()
                for (shot in fetched) {
                    merged.putIfAbsent(shot.id, shot)
                }
                cachedPool?.shots?.forEach { merged.putIfAbsent(it.id, it) }
                shots = merged.values.toList()
                // Only a cached pool that is both complete and fresh stops further paging.
                poolExhausted = cachedPool != null && cachedPool.isComplete && cachedPool.isFresh

                if (shots.isEmpty()) {
                    val pool =
                        if (context == null) {
                            null
                        } else {
                            try {
                                ShotFeedPool.getOrFetchPool(context = context, category = category)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                null
                            }
                        }

                    if (generation != requestGeneration) return@launch

                    // An empty but present pool shows an empty feed with no error; a missing pool
                    // shows the fetch error, else any existing error, else the generic message.
                    if (pool == null || pool.shots.isEmpty()) {
                        val message = fetchError?.let { ErrorMessages.messageFor(it) }
                        state.update {
                            if (pool != null) {
                                it.copy(shots = emptyList(), isLoading = false, hasMore = false, error = null)
                            } else {
                                it.copy(isLoading = false, error = message ?: it.error ?: "Não foi possível carregar.")
                            }
                        }
                        return@launch
                    }
                    shots = pool.shots
                    poolExhausted = pool.isComplete
                }

                // The anchor is passed to `ShotSelector.buildFeed` along with the pool and watch
                // history.
                val ordered = ShotSelector.buildFeed(shots, resolveSource(), random, anchorId = anchorId)
                pendingBuffer.clear()
                pendingBuffer.addAll(ordered)

                // Without a cached pool the first screen gets 5 shots, with one it gets 10.
                val firstBatch = mergeBuffered(emptyList(), screenSize = if (cachedPool == null) 5 else 10)
                state.update {
                    it.copy(
                        shots = firstBatch,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = true,
                        error = null,
                    )
                }

                // An exhausted pool goes straight to the series preload; otherwise `fetchPage`
                // runs it after its own success.
                if (!poolExhausted) {
                    fetchPage(category, generation)
                } else {
                    loadSeriesShots()
                }
            }
        }
    }

    /**
     * Uses the cached order as the buffer without re-ordering, and keeps current categories when
     * the cache has none.
     */
    private fun applyCachedFeed(cached: ShotWarmCache.WarmFeed) {
        shots = cached.pool
        poolExhausted = cached.isPoolComplete
        pendingBuffer.clear()
        pendingBuffer.addAll(cached.shots)

        val firstBatch = mergeBuffered(emptyList(), screenSize = 10)
        state.update {
            it.copy(
                shots = firstBatch,
                categories = cached.categories.ifEmpty { it.categories },
                hasMore = true,
                isLoading = false,
                isLoadingMore = false,
                error = null,
                series = null,
            )
        }

        // A stale cache stays on screen while the pool is refetched for the uncategorised feed.
        if (!cached.isFresh) {
            fetchPage(category = null, generation = requestGeneration)
        }
        loadSeriesShots()
    }

    /**
     * Cancels any earlier `loadJob` so only one pool fetch updates state at a time.
     */
    private fun fetchPage(category: String?, generation: Int, forceRefresh: Boolean = false) {
        val context = appContext() ?: return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val pool =
                try {
                    ShotFeedPool.getOrFetchPool(
                        context = context,
                        category = category,
                        forceRefresh = forceRefresh,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    null
                }

            if (generation != requestGeneration) return@launch

            if (pool != null && pool.shots.isNotEmpty()) {
                val knownIds = shots.mapTo(HashSet()) { it.id }
                val hasNewShots = pool.shots.any { !knownIds.contains(it.id) }
                shots = pool.shots
                // A forced refresh that brings no unknown id also ends paging, e.g. scrolling to
                // the end of a complete, unchanged pool.
                poolExhausted = pool.isComplete || (forceRefresh && !hasNewShots)

                val freshById = pool.shots.associateBy { it.id }
                val current = state.value
                // Visible shots keep their order and take the pool's data, with the larger view
                // count so local increments are not lost.
                var merged =
                    current.shots.map { shot ->
                        val fresh = freshById[shot.id]
                        when {
                            fresh == null -> shot
                            // Keep the local like state for shots liked or unliked in this session.
                            likeInFlight.contains(shot.id) ->
                                fresh.copy(likesCount = shot.likesCount, userLiked = shot.userLiked)
                            else -> fresh.copy(viewsCount = maxOf(fresh.viewsCount, shot.viewsCount))
                        }
                    }
                // The buffer is rebuilt before taking more shots, so the next batch reflects the
                // new pool.
                rebuildBuffer(merged)

                // An empty screen gets a first batch of 10; a screen waiting in `loadMore` gets 10
                // more appended.
                if (current.shots.isEmpty()) {
                    merged = mergeBuffered(emptyList(), screenSize = 10)
                } else if (current.isLoadingMore) {
                    merged = mergeBuffered(merged, screenSize = 10)
                }
                state.value =
                    current.copy(
                        shots = merged,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = pendingBuffer.isNotEmpty() || !poolExhausted,
                        error = null,
                    )
                loadSeriesShots()
                return@launch
            }

            // A failed or empty fetch ends paging only when nothing is left in the buffer.
            if (pendingBuffer.isEmpty()) {
                poolExhausted = true
            }
            state.update { it.copy(isLoadingMore = false, hasMore = pendingBuffer.isNotEmpty()) }
        }
    }

    private fun triggerRefill() {
        // Runs only for the unfiltered feed and only when episodes are waiting.
        if (seriesShots.isEmpty() || state.value.selectedCategory != null) return

        val visible = state.value.shots
        val visibleIds = visible.mapTo(HashSet()) { it.id }
        val visibleSeriesIds = visible.mapNotNullTo(HashSet()) { it.seriesId }
        // An episode is skipped if it, or any episode of its series, is already visible.
        val pending =
            seriesShots.filter { !visibleIds.contains(it.id) && it.seriesId !in visibleSeriesIds }
        if (pending.isEmpty()) return

        val pendingSeriesIds = pending.mapNotNullTo(HashSet()) { it.seriesId }
        val pendingIds = pending.mapTo(HashSet()) { it.id }
        // Buffered shots from the same series are removed so a series appears only at its slot.
        pendingBuffer.removeAll { it.seriesId in pendingSeriesIds || pendingIds.contains(it.id) }

        // Resumable series episodes go to fixed buffer slots, later ones further apart.
        pending.forEachIndexed { index, shot ->
            val slot = SLOT_OFFSETS.getOrElse(index) { SLOT_OFFSETS.last() + index * 6 }
            // With a five-shot buffer, slot 3 inserts before the fourth shot and slot 11 is cut to
            // 6, which appends.
            pendingBuffer.add(slot.coerceAtMost(pendingBuffer.size), shot)
        }
    }

    /**
     * Dequeues until `screenSize` new ids are picked or the buffer runs out; a dequeued shot whose
     * id is already visible is dropped, not requeued.
     */
    private fun mergeBuffered(current: List<Shot>, screenSize: Int): List<Shot> {
        val seen = current.mapTo(HashSet()) { it.id }
        val picked = ArrayList<Shot>(screenSize)
        while (picked.size < screenSize && pendingBuffer.isNotEmpty()) {
            val shot = pendingBuffer.removeFirst()
            if (seen.add(shot.id)) {
                picked.add(shot)
            }
        }
        // With nothing new, the same list instance is returned.
        if (picked.isEmpty()) return current
        return current + picked
    }

    /**
     * `newShots` is passed as the visible list so the selector can order around what is shown;
     * pending series episodes are then placed again.
     */
    private fun rebuildBuffer(newShots: List<Shot>) {
        val ordered =
            ShotSelector.buildFeed(
                shots,
                resolveSource(),
                random,
                visibleShots = newShots,
            )
        pendingBuffer.clear()
        pendingBuffer.addAll(ordered)
        triggerRefill()
    }

    /**
     * Null when `getInstance` throws, e.g. before the application object is available.
     */
    private fun appContext(): Context? =
        runCatching { MiritroApp.getInstance().applicationContext }.getOrNull()

    /**
     * Any load failure or missing context gives an empty history, so ordering still works.
     */
    private fun resolveSource(): ShotSelector.ShotHistory {
        val appContext = appContext()
        val storeHistory =
            appContext
                ?.let { ctx ->
                    runCatching { ShotWatchStore.loadResumeState(ctx) }.getOrNull()
                }

        return storeHistory ?: ShotSelector.ShotHistory.empty()
    }

    data class UiState(
        val shots: List<Shot> = emptyList(),
        val categories: List<String> = emptyList(),
        val selectedCategory: String? = null,
        val isLoading: Boolean = true,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = true,
        val error: String? = null,
        val series: TorsaTo? = null,
    )

    private companion object {
        /**
         * Buffer positions for the first two series episodes placed by `triggerRefill`.
         */
        private val SLOT_OFFSETS = listOf(3, 11)
    }
}
