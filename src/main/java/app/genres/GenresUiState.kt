/*
 * Immutable state for the genres screen; the defaults mean loading with no data yet, and
 * selectedType starts as "all".
 */
package app.genres

import com.miritro.app.models.Genre
import com.miritro.app.models.GenreShowcase

data class GenresUiState(
    val showcase: GenreShowcase? = null,
    val selectedType: String = "all",
    val genres: List<Genre> = emptyList(),
    val spotlights: List<GenreSpotlight> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null
)
