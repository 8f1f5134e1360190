/*
 * Flow collector that reloads the favorites tab each time the value "favorites" is emitted,
 * passing its scope and all shared states to loadFavorites. Null and any other value are ignored,
 * and repeated "favorites" emissions reload again.
 */
package app.torsato

import androidx.compose.runtime.MutableState
import com.miritro.app.models.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

private class FavoritesTabCollector(
    private val scope: CoroutineScope,
    private val favorites: MutableState<List<FavoriteItem>>,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val resolvedDetails: MutableState<Map<String, Any?>>,
    private val refreshing: MutableState<Boolean>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == "favorites") {
            loadFavorites(scope, favorites, loading, errorMessage, resolvedDetails, refreshing)
        }
    }
}
