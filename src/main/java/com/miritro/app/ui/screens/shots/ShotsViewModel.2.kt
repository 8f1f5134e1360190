/*
 * Loads a paged series catalog and a category list into one UiState flow. The public entry points
 * all funnel into startLoading, which picks a cursor, bumps a generation counter and launches a
 * request; results from an older generation are dropped. parseCatalogData turns the JSON response
 * into TorsaToCatalogData, or into null when the response counts as failed.
 */
package com.miritro.app.ui.screens.shots

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import com.miritro.app.models.ShotCategory
import com.miritro.app.models.TorsaTo
import com.miritro.app.models.TorsaToCatalogData
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShotsViewModel : ViewModel() {
    data class UiState(
        val series: List<TorsaTo> = emptyList(),
        val categories: List<ShotCategory> = emptyList(),
        val selectedCategory: String? = null,
        val isLoading: Boolean = true,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = true,
        val error: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()

    private var initialized = false
    private var nextCursor: String? = null
    /**
     * Each startLoading increments this, and a completion whose captured generation no longer
     * matches is ignored, so a refresh or category change discards older in-flight pages.
     */
    private var loadGeneration = 0
    private val gson = Gson()

    companion object {
        private const val PAGE_SIZE = 24
    }

    private fun startLoading(isRefresh: Boolean) {
        val cursor = if (isRefresh) null else nextCursor
        val generation = ++loadGeneration
        _uiState.update {
            if (isRefresh) it.copy(isLoading = true, error = null)
            else it.copy(isLoadingMore = true, error = null)
        }
        viewModelScope.launch {
            runCatching {
                // The category is read from state when the request runs, and selectCategory sets
                // it before calling startLoading.
                val response = ApiClient.apiService.getTorsaToCatalog(
                    cursor,
                    PAGE_SIZE,
                    _uiState.value.selectedCategory
                )
                // A non-success status or an empty body yields null, which onSuccess turns into a
                // generic error while keeping any existing error message.
                if (!response.isSuccessful) return@runCatching null
                val body = response.body() ?: return@runCatching null
                parseCatalogData(body)
            }.onSuccess { data ->
                if (generation != loadGeneration) return@onSuccess
                if (data == null) {
                    _uiState.update { it.copy(isLoading = false, isLoadingMore = false, error = it.error ?: "Não foi possível carregar.") }
                } else {
                    // A null cursor from the server ends paging through hasMore.
                    nextCursor = data.nextCursor
                    _uiState.update { current ->
                        val newSeries = if (isRefresh) data.series else current.series + data.series
                        // Keep only the first occurrence of each series id
                        val seen = HashSet<Any?>()
                        val deduped = newSeries.filter { seen.add(it.id) }
                        current.copy(
                            series = deduped,
                            isLoading = false,
                            isLoadingMore = false,
                            hasMore = data.nextCursor != null,
                            error = null
                        )
                    }
                }
            }.onFailure { e ->
                if (generation != loadGeneration) return@onFailure
                val msg = ErrorMessages.throwableMessage(e)
                _uiState.update { it.copy(isLoading = false, isLoadingMore = false, error = msg) }
            }
        }
    }

    /**
     * Exceptions are ignored and leave the categories unchanged, while an unsuccessful response
     * replaces them with an empty list.
     */
    private fun loadCategories() {
        viewModelScope.launch {
            runCatching {
                val response = ApiClient.apiService.getShotCategories()
                if (!response.isSuccessful) emptyList()
                else response.body()?.data ?: emptyList()
            }.onSuccess { categories ->
                _uiState.update { it.copy(categories = categories) }
            }
        }
    }

    private fun parseCatalogData(body: JsonObject): TorsaToCatalogData? {
        // A missing, null or non-primitive "success" flag counts as success
        val success = body.get("success")
        // For a primitive, booleans are used as they are and numbers must be nonzero; strings are
        // trimmed and lowercased and fail only on the listed words, so " False " fails and "yes"
        // passes.
        val ok = success == null || success.isJsonNull ||
            !success.isJsonPrimitive ||
            when (val p = success.asJsonPrimitive) {
                else -> {
                    when {
                        p.isBoolean -> p.asBoolean
                        p.isNumber -> p.asInt != 0
                        p.isString -> p.asString.trim().lowercase() !in setOf("0", "false", "no", "nao", "não")
                        else -> true
                    }
                }
            }
        if (!ok) return null
        val data = body.get("data") ?: return null
        // An object is mapped whole by Gson, while an array becomes a single unpaged list with no
        // cursor, which sets hasMore to false.
        return when {
            data.isJsonObject -> gson.fromJson(data, TorsaToCatalogData::class.java)
            data.isJsonArray -> {
                // Entries that fail to parse are skipped
                val series = data.asJsonArray.mapNotNull { element ->
                    runCatching { gson.fromJson(element, TorsaTo::class.java) }.getOrNull()
                }
                TorsaToCatalogData(series = series, nextCursor = null)
            }
            else -> null
        }
    }

    fun onItemVisible(index: Int?) {
        if (index == null) return
        val state = _uiState.value
        // The next page starts once the visible index is within six of the end: with 30 series,
        // index 24 or later loads more. With fewer than six series any index qualifies, but
        // loadNextPage still checks the flags.
        val threshold = state.series.size - 6
        if (index >= threshold) loadNextPage()
    }

    fun loadNextPage() {
        val state = _uiState.value
        // Returns early while a load is in flight or when paging is exhausted, so scrolling cannot
        // start duplicate next-page requests.
        if (state.isLoading || state.isLoadingMore || !state.hasMore) return
        startLoading(isRefresh = false)
    }

    fun selectCategory(category: String?) {
        val current = _uiState.value
        if (current.selectedCategory == category) return
        // Clears the cursor and the series so the new category starts from its first page.
        nextCursor = null
        _uiState.update {
            it.copy(selectedCategory = category, series = emptyList(), hasMore = true)
        }
        startLoading(isRefresh = true)
    }

    fun initialize() {
        // Runs once per ViewModel instance, and later calls do nothing.
        if (initialized) return
        initialized = true
        loadCategories()
        startLoading(isRefresh = true)
    }

    fun refresh() {
        // This is not guarded by the loading flags; the generation check discards the superseded
        // request's result.
        startLoading(isRefresh = true)
    }
}
