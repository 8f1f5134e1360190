/*
 * Click handler for a genre slot that passes its id, its genreTitle text, an empty subtitle and
 * its count.
 */
package app.genres

internal class GenreReportAction constructor(private val onReport: (String, String, String, Int?) -> Unit, private val slot: GenreSlot) : () -> Unit {
	private fun reportGenre() {
		onReport(slot.genre.id, genreTitle(slot.genre), "", slot.genre.count)
	}

	override fun invoke() {
		reportGenre()
	}
}
