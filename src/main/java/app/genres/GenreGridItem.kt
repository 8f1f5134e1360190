/*
 * Draws one genre card in a lazy grid, using the genre at the given index, which must be within
 * the list.
 */
package app.genres

import com.miritro.app.models.ShowcaseGenre
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class GenreGridItem constructor(private val list: List<ShowcaseGenre>, private val onAction: (String, String, String, Int?) -> Unit, private val subtitle: String) {
	@Composable
	fun drawItem(scope: LazyGridItemScope, index: Int) {
		val genre = list[index]
		GenreFanCardEntry(
			genre,
			remember(genre, onAction, subtitle) {
				GenreClickAction(
					genre,
					onAction,
					subtitle
				)
			}
		)
	}
}
