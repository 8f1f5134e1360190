/*
 * Holds fixed composable lambdas in a singleton so that screen code can pass them as slot content.
 * They are a back-arrow icon, a title, a small bold badge label, an 18 dp delete icon and a bottom
 * spacer for lazy lists. Each lambda reads its colour from AppPalette when it composes, so it
 * follows whatever the palette returns at that moment.
 */
package app.devices

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.AppPalette

/**
 * Composable lambdas for DevicesScreen.
 */
object DevicesScreenComposables {
    /**
     * The back arrow takes the content colour, the same colour as the title text.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.ArrowBack,
            contentDescription = stringResource(ResourceIds.backDescription),
            tint = AppPalette.contentColorValue()
        )
    }

    val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(ResourceIds.devicesTitle),
            color = AppPalette.contentColorValue()
        )
    }

    /**
     * The badge text is drawn in the palette's background colour, so it shows only on a
     * contrasting container that the caller supplies around it.
     */
    val textLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(ResourceIds.deviceBadge),
            fontSize = 10.sp,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = AppPalette.backgroundColor(),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The content description here is a fixed literal and is not read through stringResource,
     * unlike the other lambdas.
     */
    val iconLambda0: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Delete,
            contentDescription = "Desconectar",
            modifier = Modifier.size(18.dp),
            tint = AppPalette.backgroundColor()
        )
    }

    /**
     * This is an extension on LazyItemScope, so it can only serve as a lazy-list item. It adds 24
     * dp and then the navigation-bar inset height, so the last real item can scroll clear of the
     * system bar.
     */
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
    }
}
