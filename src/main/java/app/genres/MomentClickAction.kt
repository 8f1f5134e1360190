/*
 * Click handler for a showcase moment that forwards its ids, label and subtitle, always passing
 * null as the count.
 */
package app.genres

import com.miritro.app.models.ShowcaseMoment

internal class MomentClickAction constructor(private val moment: ShowcaseMoment, private val onAction: (String, String, String, Int?) -> Unit, private val subtitle: String) : () -> Unit {
	fun onClick() {
		// Moments without genre ids ignore the click.
		val genreIds = moment.genreIds ?: return
		val label: String = moment.label ?: ""

		onAction(genreIds, label, subtitle, null)
	}

	override fun invoke() {
		onClick()
	}
}
