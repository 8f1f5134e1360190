/*
 * Tap handler that asks the server to unsave a series, then drops every entry with the same id
 * from favoriteState, inside a coroutine on the given scope.
 */
package app.torsato

import androidx.compose.runtime.MutableState
import app.auth2.ApiClient
import com.miritro.app.models.TorsaTo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RemoveSeriesAction(
    private val scope: CoroutineScope,
    private val favoriteState: MutableState<List<TorsaTo>>,
    private val series: TorsaTo,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                ApiClient.apiService.removeSavedTorsaTo(series.id)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Throwable) {
                // The series is removed locally even if the request failed.
            }
            favoriteState.value = favoriteState.value.filterNot { it.id == series.id }
        }
    }
}
