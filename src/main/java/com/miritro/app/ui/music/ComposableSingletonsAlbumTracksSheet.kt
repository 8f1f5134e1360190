/*
 * Holds the close icon for the album tracks sheet in one object, so the same lambda instance is
 * reused each time the sheet recomposes.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas extracted from [AlbumTracksSheet].
 */
object ComposableSingletonsAlbumTracksSheet {

    /**
     * White 20dp Close icon, wrapped with a key and the flag false and cast back to a plain
     * composable type.
     */
    internal val closeIcon: @Composable () -> Unit = composableLambdaInstance(
        -1301144973,
        false,
        @Composable {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.Close,
                contentDescription = "Close",
                modifier = androidx.compose.ui.Modifier.size(20.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
        }
    ) as @Composable () -> Unit
}
