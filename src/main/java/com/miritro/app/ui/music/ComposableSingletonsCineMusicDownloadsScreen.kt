/*
 * Holds reusable content for the music downloads screen: button contents with a RowScope receiver,
 * two icons, a footer for a lazy list and a bare label. Each field is marked JvmField, so it is
 * exposed as a static field rather than through a getter. The button contents set no color, so
 * their icon and text take the content color of whichever button hosts them.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.textSecondary

/**
 * Composable lambdas extracted from [CineMusicDownloadsScreen].
 */
object ComposableSingletonsCineMusicDownloadsScreen {

    @kotlin.jvm.JvmField
    internal val discoverSongsButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // The positional arguments are the image, a null description because the label carries
            // the meaning, and an 18dp size modifier.
            Icon(Icons.Default.MusicNote, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Discover & Download Songs", fontWeight = FontWeight.Bold)
        }

    /**
     * A smaller variant of discoverSongsButtonContent, with a 16dp icon, 4dp gap and 11sp text.
     */
    @kotlin.jvm.JvmField
    internal val clearAllButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Icon(Icons.Default.DeleteSweep, null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("Clear All", fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * Uses a fixed ARGB tint rather than a theme color, so this icon keeps the same color under
     * any theme; its long description tells accessibility users that deleting frees storage.
     */
    @kotlin.jvm.JvmField
    internal val deleteDownloadIcon: @Composable () -> Unit = composableLambdaInstance(
        -122696399,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.DeleteOutline,
                contentDescription = "Delete download to free space",
                modifier = Modifier.size(18.dp),
                tint = Color(0xFFFFA0A0)
            )
        }
    ) as @Composable () -> Unit

    /**
     * Same icon, size, tint and description as optionsIcon in ComposableSingletonsAlbumDetailScreen.
     */
    @kotlin.jvm.JvmField
    internal val optionsIcon: @Composable () -> Unit = composableLambdaInstance(
        -823416639,
        false,
        @Composable {
            Icon(Icons.Default.MoreVert, contentDescription = "Options", modifier = Modifier.size(18.dp), tint = textSecondary)
        }
    ) as @Composable () -> Unit

    /**
     * The LazyItemScope receiver lets it be passed as a lazy list item; it adds 100dp of empty
     * height after the entries, so the list can scroll that far past its last one.
     */
    @kotlin.jvm.JvmField
    internal val listEndSpacer: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(Modifier.height(100.dp))
        }

    /**
     * Text only, with no icon or spacer, and it takes the hosting button's content color like the
     * other button contents.
     */
    @kotlin.jvm.JvmField
    internal val deleteAndFreeSpaceLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Delete & Free Space", fontWeight = FontWeight.Bold)
        }
}
