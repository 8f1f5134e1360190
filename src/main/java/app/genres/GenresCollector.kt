package app.genres

import kotlinx.coroutines.flow.FlowCollector

// Reloads the current genre whenever a "genres" event is emitted.
internal class GenresCollector constructor(private val viewModel: GenreSpotlightViewModel) : FlowCollector<String> {
	override suspend fun emit(value: String) {
		// Exact match only; any other event string leaves the genre untouched.
		if ((value == "genres")) {
			viewModel.reloadCurrentGenre()
		}
	}
}
