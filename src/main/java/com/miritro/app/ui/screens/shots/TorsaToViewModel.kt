/*
 * Loads one series with its episodes from the API into a single UiState flow, then adds related
 * series fetched from the catalog. selectSeries records the requested id and ignores any result
 * whose id no longer matches the latest request. retrySelectedSeries clears the loaded id so that
 * the same request runs again. toggleSavedSeries flips the saved flag at once, then keeps the
 * server's value or reverts when the call fails.
 */
package com.miritro.app.ui.screens.shots

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import com.miritro.app.models.Shot
import com.miritro.app.models.TorsaTo
import com.miritro.app.models.TorsaToCatalogData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TorsaToViewModel : ViewModel() {
    data class UiState(
        val series: TorsaTo? = null,
        val episodes: List<Shot> = emptyList(),
        val relatedSeries: List<TorsaTo> = emptyList(),
        val isLoading: Boolean = true,
        val error: String? = null
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()
    private val gson = Gson()
    private var pendingSeriesId: Long? = null
    private var loadedSeriesId: Long? = null

    fun selectSeries(seriesId: Long) {
        // Returns early only after a load for this id has succeeded, so a pending or failed load
        // for the same id starts again.
        if (loadedSeriesId == seriesId) return
        pendingSeriesId = seriesId
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            runCatching {
                val response = ApiClient.apiService.getTorsaToEpisodes(seriesId)
                val body = if (response.isSuccessful) response.body() else null
                // A body without a success field counts as success, while a false flag, a failed
                // HTTP response or a missing body gives null.
                if (body?.success != false) body?.data else null
            }.onFailure { error ->
                if (pendingSeriesId != seriesId) return@onFailure
                // Only the latest selection reaches this point, so a superseded request never
                // writes an error.
                _state.update { it.copy(isLoading = false, error = ErrorMessages.throwableMessage(error)) }
            }.onSuccess { data ->
                if (pendingSeriesId != seriesId) return@onSuccess
                if (data == null) {
                    // Keeps any earlier error message and otherwise falls back to the generic
                    // text.
                    _state.update { it.copy(isLoading = false, error = it.error ?: "Não foi possível carregar.") }
                    return@onSuccess
                }
                loadedSeriesId = seriesId
                _state.update {
                    // Builds a fresh state, which clears the related series of any previous series
                    // before the new ones arrive.
                    UiState(
                        series = data.series,
                        episodes = data.episodes,
                        isLoading = false
                    )
                }
                val related = loadRelatedSeries(data.series)
                // Checks loadedSeriesId again because another series may have loaded while the
                // catalog calls were suspended.
                if (related.isNotEmpty() && loadedSeriesId == seriesId) {
                    _state.update { it.copy(relatedSeries = related) }
                }
            }
        }
    }

    fun retrySelectedSeries() {
        val seriesId = pendingSeriesId ?: return
        // Clearing the loaded id gets past the early return in selectSeries.
        loadedSeriesId = null
        selectSeries(seriesId)
    }

    fun toggleSavedSeries() {
        val series = _state.value.series ?: return
        val nextSeries = series.copy(userSaved = !series.userSaved)
        _state.update { it.copy(series = nextSeries) }
        viewModelScope.launch {
            runCatching {
                // Reads the flag as it was before the toggle, so a saved series is removed.
                val response = if (series.userSaved) {
                    ApiClient.apiService.removeSavedTorsaTo(series.id)
                } else {
                    ApiClient.apiService.saveTorsaTo(series.id)
                }
                if (response.isSuccessful) response.body()?.data else null
            }.onSuccess { result ->
                if (result != null) {
                    // The saved value from the server overrides the optimistic one.
                    _state.update { it.copy(series = nextSeries.copy(userSaved = result.saved)) }
                } else {
                    _state.update { it.copy(series = series) }
                }
            }.onFailure {
                // Rethrows cancellation so the coroutine stops instead of rolling back.
                if (it is CancellationException) throw it
                _state.update { it.copy(series = series) }
            }
        }
    }

    private suspend fun loadRelatedSeries(series: TorsaTo?): List<TorsaTo> {
        if (series == null) return emptyList()
        // For example, " Drama " becomes "drama", and a blank or null category becomes null, which
        // means no filter.
        val category = series.category?.trim()?.lowercase().orEmpty().takeIf { it.isNotBlank() }
        // When the category gives nothing, tries once more without a category; with no category
        // the first call was already unfiltered.
        return fetchRelatedSeries(category, series.id).ifEmpty {
            if (category == null) emptyList() else fetchRelatedSeries(null, series.id)
        }
    }

    private suspend fun fetchRelatedSeries(category: String?, excludeSeriesId: Long): List<TorsaTo> {
        return runCatching {
            // Requests up to 14 entries and keeps at most 12 after dropping the current series and
            // duplicate ids.
            val response = ApiClient.apiService.getTorsaToCatalog(limit = 14, category = category)
            // runCatching is inline, so this returns from fetchRelatedSeries itself.
            if (!response.isSuccessful) return emptyList()
            parseCatalogData(response.body())
                ?.series
                .orEmpty()
                .filter { it.id != excludeSeriesId }
                .distinctBy { it.id }
                .take(12)
        }.getOrDefault(emptyList())
    }

    private fun parseCatalogData(envelope: JsonObject?): TorsaToCatalogData? {
        // A missing or null success field counts as success, the same as in selectSeries.
        if (envelope == null || !isTruthy(envelope.get("success"))) return null
        val rawData = envelope.get("data") ?: return null
        return when {
            rawData.isJsonObject -> gson.fromJson(rawData, TorsaToCatalogData::class.java)
            // Array elements that fail to parse are skipped, so one bad entry does not drop the
            // whole list.
            rawData.isJsonArray -> TorsaToCatalogData(
                series = rawData.asJsonArray.mapNotNull { runCatching { gson.fromJson(it, TorsaTo::class.java) }.getOrNull() },
                null
            )
            else -> null
        }
    }

    private fun isTruthy(value: JsonElement?): Boolean {
        // Missing values, null, objects and arrays all count as true, so only an explicit false
        // value rejects.
        if (value == null || value.isJsonNull) return true
        if (!value.isJsonPrimitive) return true
        val primitive = value.asJsonPrimitive
        if (primitive.isBoolean) return primitive.asBoolean
        if (primitive.isNumber) return primitive.asInt != 0
        if (primitive.isString) {
            val normalized = primitive.asString.trim().lowercase()
            // After trimming and lowercasing, "0", "false", "no", "nao" and "não" are false, and
            // any other string is true.
            return normalized !in setOf("0", "false", "no", "nao", "não")
        }
        return true
    }
}
