/*
 * Holds the fixed pieces of content for the album detail screen as fields of one object, so each
 * lambda is built once and the same instance is reused on every recomposition. The back and
 * options icons are wrapped by composableLambdaInstance with a key and the flag false, then cast
 * back to a plain composable type. The two button contents are plain lambdas with a RowScope
 * receiver. None takes parameters, and the theme's textSecondary is the only outside value any of
 * them reads.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.textSecondary

/**
 * Composable lambdas extracted from [AlbumDetailScreen].
 */
object ComposableSingletonsAlbumDetailScreen {

    /**
     * White back arrow from the AutoMirrored set, so it flips in right-to-left layouts; Back is
     * the text that accessibility services read for it.
     */
    internal val backIcon: @Composable () -> Unit = composableLambdaInstance(
        -242971418,
        false,
        @Composable {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = androidx.compose.ui.graphics.Color.White,
            )
        }
    ) as @Composable () -> Unit

    /**
     * The RowScope receiver means it goes into a Row-based slot, such as a button's content, so
     * the icon, the gap and the label sit side by side; the icon has no description because the
     * label already names the action.
     */
    internal val playAllButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // Play All
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(20.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
            Spacer(Modifier.width(6.dp))
            Text("Play All", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * Same layout as playAllButtonContent, but with an 18dp icon and a SemiBold label instead of 20dp and
     * Bold.
     */
    internal val shuffleButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // Shuffle
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.Shuffle,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
            Spacer(Modifier.width(6.dp))
            Text("Shuffle", color = androidx.compose.ui.graphics.Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }

    /**
     * Unlike the white icons above, this one uses the theme's textSecondary tint at 18dp, and
     * Options is its spoken description.
     */
    internal val optionsIcon: @Composable () -> Unit = composableLambdaInstance(
        -421833173,
        false,
        @Composable {
            // More
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.MoreVert,
                contentDescription = "Options",
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                tint = textSecondary
            )
        }
    ) as @Composable () -> Unit
}
