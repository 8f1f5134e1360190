package app.torsato

import androidx.compose.runtime.MutableState

import com.miritro.app.models.TorsaTo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click action that launches the series coroutine on [scope].
 */
class SeriesAddAction(
    private val scope: CoroutineScope,
    private val series: TorsaTo,
    private val state: MutableState<List<TorsaTo>>
) : () -> Unit {
    /**
     * Returns at once; the coroutine runs later in scope and stops if scope is cancelled.
     */
    override fun invoke() {
        launchCoroutine()
    }

    /**
     * Launches the coroutine for [series] and [state].
     */
    fun launchCoroutine() {
        scope.launch {
            DeleteSeriesCoroutine(series, state)
        }
    }
}
