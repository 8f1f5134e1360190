/*
 * Draws the app's top header bar: a centred logo, an optional profile button at the start and a
 * search button at the end. Each element aligns itself inside one fixed-height Box, so hiding the
 * profile button does not shift the logo or the search icon. Click handling is passed in by the
 * caller through onProfileClick and onSearchClick.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.auth2.SessionManager
import app.theme.MiritroPalette

@Composable
fun MiritroHeader(
    onProfileClick: () -> Unit,
    onSearchClick: () -> Unit,
    title: String = "FREE",
    showProfile: Boolean = true,
    modifier: Modifier = Modifier
) {
    SessionManager.currentUser

    // The background comes before statusBarsPadding, so the colour extends under the status bar
    // while the content row starts below it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(MiritroPalette.primaryTextColor)
            .statusBarsPadding()
    ) {
        // The 8dp horizontal padding keeps the start and end buttons off the screen edges; the
        // logo, aligned to Center, is unaffected.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 8.dp)
        ) {
            miritroLogo(
                modifier = Modifier.align(Alignment.Center),
                height = 46.dp
            )

            // When showProfile is false, the start slot stays empty.
            if (showProfile) {
                Box(modifier = Modifier.align(Alignment.CenterStart)) {
                    HeaderProfileButton(
                        onClick = onProfileClick,
                        tint = Color.LightGray
                    )
                }
            }

            // The button is sized to 44dp, larger than the 24dp icon inside, which gives a wider
            // tap area than the glyph.
            IconButton(
                onClick = onSearchClick,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(44.dp)
            ) {
                // The "Search" content description is what screen readers announce for this
                // button.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "Search",
                    modifier = Modifier.size(24.dp),
                    tint = MiritroPalette.primaryColor
                )
            }
        }
    }
}
