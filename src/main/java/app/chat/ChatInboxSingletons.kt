/*
 * Holds a shared item lambda that renders the "Pedidos para seguir" section label.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ChatInboxSingletons {
    val titleLambda: @Composable (LazyItemScope.() -> Unit) = {
        renderSectionLabel("Pedidos para seguir")
    }
}
