/*
 * Holds two fixed section-header lambdas, each calling a private composable that passes a title
 * and a subtitle to SectionHeaderEntry.
 */
package app.genres

import androidx.compose.runtime.Composable
import i0.z_2

/* -- Genres -------------------------------------------------------------- */

// Cached item lambdas for the section headers of the genres screen.
internal object GenresScreenSingletons {
    /**
     * Created once with the object, so every caller reuses the same lambda instance.
     */
    val momentsLambda: @Composable z_2.() -> Unit = { momentsContent() }

    val allGenresLambda: @Composable z_2.() -> Unit = { allGenresContent() }

    @Composable
    private fun z_2.allGenresContent() {
        SectionHeaderEntry(
            "Todos os gêneros",
            "As mesmas categorias, mais fáceis de explorar",
        )
    }

    @Composable
    private fun z_2.momentsContent() {
        SectionHeaderEntry("Momentos", "Uma escolha para cada vontade")
    }
}
