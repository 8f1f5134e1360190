/*
 * Launches a coroutine that calls removeSavedTorsaTo with the series id, then filters every entry
 * with that id out of favoriteState.
 */
package app.torsato

import androidx.compose.runtime.MutableState
import app.auth2.ApiClient
import com.miritro.app.models.TorsaTo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SeriesAddAction(
    private val scope: CoroutineScope,
    private val series: TorsaTo,
    private val favoriteState: MutableState<List<TorsaTo>>,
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
