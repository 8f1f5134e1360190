/*
 * Copies each non-null cached list from observeHomeCategories into favorites, clears loading and
 * errorMessage, and recomputes resolvedDetails for that list. load stays suspended for as long as
 * the flow keeps emitting.
 */
package app.torsato

import androidx.compose.runtime.MutableState
import app.auth.ContentCacheRepository
import com.miritro.app.models.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScopeLaunchAction(
    private val favorites: MutableState<List<FavoriteItem>>,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val resolvedDetails: MutableState<Map<String, Any?>>,
) {
    /**
     * Being an extension on CoroutineScope lets the launch below start children of the caller's
     * scope.
     */
    suspend fun CoroutineScope.load() {
        ContentCacheRepository.observeHomeCategories().collect { cached ->
            if (cached == null) return@collect
            favorites.value = cached
            loading.value = false
            errorMessage.value = null
            // Details are resolved in a child coroutine so collection is not blocked.
            launch {
                resolvedDetails.value = resolveSeriesDetails(cached)
            }
        }
    }
}
