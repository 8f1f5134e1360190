/*
 * Builds one grid cell for the series at index and shows it as a saved card. A click on the card
 * selects the series, and the bookmark runs SeriesAddAction against favoriteState.
 */
package app.torsato

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.miritro.app.models.TorsaTo
import kotlinx.coroutines.CoroutineScope

private class TorsaToItemContent(
    private val torsaTo: List<TorsaTo>,
    private val scope: CoroutineScope,
    private val favoriteState: MutableState<List<TorsaTo>>,
    private val onSelect: (TorsaTo) -> Unit,
) {
    @Composable
    fun drawItem(lazyItem: LazyGridItemScope, index: Int) {
        // index must be within torsaTo bounds, or this throws.
        val item = torsaTo[index]
        // Keyed on scope and item, so recomposition reuses the same handler until either of them
        // changes.
        val launchAdd = remember(scope, item) { SeriesAddAction(scope, item, favoriteState) }
        PreviewSavedTorsaToCard(
            series = item,
            onClick = { onSelect(item) },
            onBookmark = launchAdd,
        )
    }
}
