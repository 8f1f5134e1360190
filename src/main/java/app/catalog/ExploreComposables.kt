/*
 * Exposes two index-taking composable lambdas on z_2 that draw loading skeletons: poster cards for
 * banners and catalog rows for sections.
 */
package app.catalog

import androidx.compose.runtime.Composable
import app.ui.components.CatalogFichaRowSkeleton
import app.ui.components.PosterCardSkeleton
import i0.z_2

object ExploreComposables {
    val bannerComposable: @Composable z_2.(Int) -> Unit = { idx -> PosterCardSkeleton(index = idx) }

    val sectionComposable: @Composable z_2.(Int) -> Unit = { idx -> CatalogFichaRowSkeleton(index = idx) }
}
