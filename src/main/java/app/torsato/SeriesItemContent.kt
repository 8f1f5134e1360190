/*
 * Renders one saved shot series row: invoke casts the lazy-list arguments and calls itemContent,
 * which takes items[index]. It gives the card an open action and a delete action, both remembered
 * by the composer. Delete sends removeSavedTorsaTo on scope, then drops every series with the same
 * id from state.
 */
package app.torsato

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.miritro.app.models.TorsaTo

import app.auth2.ApiClient

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy list item content for saved shot series with open and delete actions.
 */
class SeriesItemContent(
    private val items: List<TorsaTo>,
    private val onSeriesClick: (TorsaTo) -> Unit,
    private val scope: CoroutineScope,
    private val state: MutableState<List<TorsaTo>>
) : (Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        itemContent(p1 as LazyItemScope, (p2 as Number).toInt(), p3 as Composer, (p4 as Number).toInt())
        return Unit
    }

    /**
     * Renders the saved shot series card.
     */
    fun itemContent(e: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // For changed = 0 with an unchanged scope and index, dirty ends at 2 or 16 = 18. Masked
        // with 0x93 it stays 18, not 146, so shouldExecute is told to run.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(e)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val series = items[index]
            composer.startReplaceGroup(-755761574)
            // The open lambda is rebuilt only when onSeriesClick or series differs from the last
            // composition; otherwise the remembered one is reused.
            val openChanged = composer.changed(onSeriesClick) or composer.changed(series)
            var openSeries = composer.rememberedValue()
            if (openChanged || openSeries == Composer.Empty) {
                openSeries = { onSeriesClick(series) }
                composer.updateRememberedValue(openSeries)
            }
            val deleteChanged = composer.changedInstance(scope) or composer.changed(series)
            // This second rememberedValue reads the slot after openSeries, so the two reads must
            // keep this order.
            var deleteItem = composer.rememberedValue()
            if (deleteChanged || deleteItem == Composer.Empty) {
                deleteItem = fun() {
                    scope.launch {
                        try {
                            ApiClient.getApiService().removeSavedTorsaTo(series.id)
                        } catch (ex: CancellationException) {
                            // Cancellation is rethrown, so a cancelled scope stops the coroutine
                            // before the local removal runs.
                            throw ex
                        } catch (ex: Throwable) {
                            // A failed request is ignored; the series is removed locally either way.
                        }
                        // The list is read from state when the request ends, not from items, so a
                        // removal that finished in the meantime is kept.
                        setSavedSeries(state, getSavedSeries(state).filter { it.id != series.id })
                    }
                }
                composer.updateRememberedValue(deleteItem)
            }
            @Suppress("UNCHECKED_CAST")
            savedTorsaToListCardPreview(series, openSeries as () -> Unit, deleteItem as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
