/*
 * Renders one moment card in a lazy list from the moment at the given index and a remembered click
 * handler.
 */
package app.genres

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miritro.app.models.ShowcaseMoment

internal class MomentItemContent constructor(private val list: List<ShowcaseMoment>, private val onAction: (String, String, String, Int?) -> Unit, private val subtitle: String) {
	@Composable
	fun drawItem(scope: LazyItemScope, index: Int) {
		val moment = list[index]
		MomentCardEntry(
			moment,
			remember(moment, onAction, subtitle) {
				MomentClickAction(
					moment,
					onAction,
					subtitle
				)
			}
		)
	}
}
