/*
 * Holds the Premium screen's small composable pieces as lambdas stored in object properties, so
 * each lambda is built once when the object initialises and the same reference is handed out on
 * every use. The `RowScope` lambdas fit row-based content slots such as button bodies, the plain
 * ones fit generic slots, and `dataRow` renders a `SnackbarData` supplied by a snackbar host.
 * Because each property always holds the same instance, Compose's parameter equality checks see no
 * change between recompositions. The properties hold no mutable state, but each must be invoked
 * inside a composition because the lambdas call `stringResource` and other composables.
 */
package app.ui.premium

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.resources.ResourceIds
import theme.AppPalette
import app.theme.Spacing

/**
 * Singletons for Premium screen components - ensures single instances are reused
 */
object PremiumScreenSingletons {
    /**
     * The content description comes from resources, so screen readers get text that follows the
     * app's locale.
     */
    val headerTitle: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.headerIcon(),
            contentDescription = stringResource(ResourceIds.headerIconDescription),
            modifier = Modifier.size(22.dp),
            tint = Color.g()
        )
    }

    /**
     * Unlike the header icon, this description is a fixed literal and does not change with the
     * resource locale.
     */
    val helpLabel: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.helpIcon(),
            contentDescription = "Ajuda",
            modifier = Modifier.size(21.dp),
            tint = Color.g()
        )
    }

    /**
     * The `RowScope` receiver lets this be passed directly as the content block of a row-based
     * slot.
     */
    val loginButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Entrar na conta",
            color = highlightColor(),
            fontWeight = FontWeight.a()
        )
    }

    val outlinedButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.outlinedButtonLabel),
            color = highlightColor(),
            fontWeight = FontWeight.a()
        )
    }

    val subtitleText: @Composable () -> Unit = {
        Text(
            text = stringResource(ResourceIds.codeLabel)
        )
    }

    /**
     * The shown code is a fixed literal, not read from a parameter or resource, so every render
     * shows the same value.
     */
    val codeText: @Composable () -> Unit = {
        Text(
            text = "AFF3X9K2",
            color = AppPalette.progressColorValue()
        )
    }

    /**
     * A null content description marks the icon as decorative; the label after the 8 dp spacer
     * carries the meaning.
     */
    val iconButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = IconCatalog.buttonIcon(),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(ResourceIds.iconButtonLabel),
            fontWeight = FontWeight.a()
        )
    }

    val secondaryButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.secondaryButtonLabel),
            color = AppPalette.contentColorValue()
        )
    }

    val recheckButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Verificar novamente",
            fontWeight = FontWeight.a()
        )
    }

    /**
     * Shares its label with `secondaryButton` and differs only in text colour.
     */
    val linkButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.secondaryButtonLabel),
            color = AppPalette.progressColorValue()
        )
    }

    val textButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.textButtonLabel),
            color = AppPalette.progressColorValue()
        )
    }

    /**
     * The message and any action come from the passed `data`; this lambda sets only shape and
     * colours.
     */
    val dataRow: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            shape = Spacing.getMedium(),
            containerColor = AppPalette.secondaryColor(),
            contentColor = AppPalette.contentColorValue()
        )
    }

    /**
     * This is the only piece here that sets an explicit font size, 16 sp.
     */
    val actionButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.actionButtonLabel),
            fontSize = 16.sp,
            fontWeight = FontWeight.a()
        )
    }
}
