/*
 * Holds two fixed composable item bodies for a lazy conversation list: one draws the typing
 * preview bubble, the other a centered loading spinner. Because they are object properties, each
 * lambda is created once and the same instance is handed to the list on every recomposition.
 */
package app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppPalette

/**
 * Shared item lambdas for the conversation list.
 */
internal object ChatConversationSingletons {
    /**
     * Calls only previewTypingBubble and reads no item data, so it fits a single fixed item rather
     * than an indexed one.
     */
    val firstItemLambda: @Composable LazyItemScope.() -> Unit = {
        previewTypingBubble()
    }
    /** Centered loading row with a small progress indicator. */
    val secondItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = AppPalette.progressColorValue,
                strokeWidth = 2.dp,
            )
        }
    }
}
