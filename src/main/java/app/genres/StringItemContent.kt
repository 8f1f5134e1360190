/*
 * Draws one type chip in a lazy list from a slug and title pair, marking it active when its slug
 * equals the selected one.
 */
package app.genres

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class StringItemContent constructor(private val list: List<Pair<String, String>>, private val selected: String, private val onSelect: Function1<String, Unit>) {
	@Composable
	fun drawItem(scope: LazyItemScope, index: Int) {
		val (slug, title) = list[index]
		val active = (slug == selected)
		TypeChipEntry(
			title,
			active,
			remember(onSelect, slug) {
				StringClickAction(
					onSelect,
					slug
				)
			}
		)
	}
}
