/*
 * Draws one genre slot card in a lazy grid, building its click handler from the slot at that
 * index.
 */
package app.genres

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class GenreSlotGridItem constructor(private val list: List<GenreSlot>, private val onClick: (String, String, String, Int?) -> Unit) {
	@Composable
	fun drawItem(scope: LazyGridItemScope, index: Int) {
		val slot = list[index]
		GenreGridCardEntry(
			slot,
			remember(onClick, slot) {
				GenreReportAction(
					onClick,
					slot
				)
			}
		)
	}
}
