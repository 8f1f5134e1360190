/*
 * Process-wide shots-enabled flag: refresh asks the API and publishes the result on a read-only
 * state flow that starts false.
 */
package app.shots

import app.auth2.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ShotsStatusChecker {
    private val _enabledFlow = MutableStateFlow(false)
    val enabledFlow: StateFlow<Boolean> = _enabledFlow.asStateFlow()

    suspend fun refresh() {
        // Any failure while fetching the status leaves shots disabled.
        _enabledFlow.value = runCatching {
            val response = ApiClient.apiService.getShotsStatus()
            // A null body or data yields false, since enabled must equal true.
            response.isSuccessful && response.body()?.data?.enabled == true
        }.getOrDefault(false)
    }
}
