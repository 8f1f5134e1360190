/*
 * Holds the search screen's fixed composable slot contents as object fields, so the same lambda
 * instances are reused across recompositions. Three section headers render captions through
 * showQuietSearch, each with a different top padding. Two icons are tinted with
 * getRecentTextColor.
 */
package app.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.IconCatalog

internal object SearchScreenSingletons {
    val backIconLambda: @Composable () -> Unit = @Composable {
        // "Voltar" is the description that accessibility services read for the back icon.
        Icon(
            imageVector = IconCatalog.back,
            contentDescription = "Voltar",
            tint = getRecentTextColor(),
            modifier = Modifier.size(22.dp)
        )
    }

    /**
     * A no-op slot content for places that require a composable but should show nothing.
     */
    val emptyContentLambda: @Composable () -> Unit = @Composable { }

    /**
     * The LazyItemScope receiver lets these header lambdas be passed directly as lazy-list item
     * content.
     */
    val tryHeaderLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        showQuietSearch("Experimente", Modifier.padding(top = 10.dp))
    }

    val tipsHeaderLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        showQuietSearch("Dicas", Modifier.padding(top = 14.dp))
    }

    val titlesHeaderLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        showQuietSearch("Títulos", Modifier.padding(top = 6.dp))
    }

    val searchIconLambda: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = IconCatalog.search,
            contentDescription = null,
            tint = getRecentTextColor(),
            modifier = Modifier.size(16.dp),
        )
    }
}
