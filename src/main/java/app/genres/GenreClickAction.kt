/*
 * Adapts one showcase genre into a no-argument click handler that forwards its details to the
 * shared four-argument callback.
 */
package app.genres

import com.miritro.app.models.ShowcaseGenre

internal class GenreClickAction constructor(private val genre: ShowcaseGenre, private val onAction: (String, String, String, Int?) -> Unit, private val subtitle: String) : () -> Unit {
	fun onClick() {
		// A genre without ids ignores the click, and the callback never fires.
		val genreIds = genre.genreIds ?: return
		val name: String = genre.name ?: ""
		// The count stays null when the genre has no counts.
		val count: Int? = genre.counts?.total

		onAction(genreIds, name, subtitle, count)
	}

	override fun invoke() {
		onClick()
	}
}
