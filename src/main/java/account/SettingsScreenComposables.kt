/*
 * Holds prebuilt composable lambdas that a settings screen passes into slot parameters, so each
 * piece of content is defined once as a value rather than inline. Most are text or icon slots
 * colored from AppPalette and labeled from ResourceIds string resources. The dark-mode row is the
 * only one with behavior. A click on the whole row and the Switch both write AllBlackState, and
 * the Switch reads that same state back for its checked position. The RowScope-typed lambdas fit
 * slots that expect row content, such as button bodies.
 */
package account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.AllBlackState
import app.theme.AppPalette
import k2.u1_2
import q3.b0_2

/**
 * Composable content lambdas for SettingsScreen.
 */
object SettingsScreenComposables {

    /**
     * The content description is a literal string rather than a ResourceIds string, unlike the
     * text slots further down.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(IconCatalog.iconSlotLd(), "Voltar", tint = AppPalette.contentColorValue())
    }

    /**
     * LocalContext is read in the composable body because the click and switch callbacks run
     * outside composition and cannot read it themselves; setAllBlack takes it as its first
     * argument.
     */
    val darkModeRowLambda: @Composable () -> Unit = {
        val context = LocalContext.current
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp).clickable { 
                // Negating the current value means a tap anywhere on the row flips the mode, just
                // as tapping the Switch would.
                AllBlackState.setAllBlack(context, !AllBlackState.isAllBlack()) 
            }.padding(start = 13.dp, end = 10.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(IconCatalog.iconSlotLx(), null, Modifier.size(18.dp), tint = AppPalette.progressColorValue())
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the text column all width left after the 18dp icon and 16dp spacer,
            // which pushes the Switch to the row's end.
            Column(Modifier.weight(1f)) {
                Text("Modo noturno · preto total", color = AppPalette.contentColorValue(), fontSize = 16.sp, fontWeight = b0_2.b.f())
                Text("Ideal para telas AMOLED", color = AppPalette.progressColorValue(), fontSize = 14.sp, modifier = Modifier.padding(top = 3.dp))
            }
            // Only the colors set here differ from the Switch defaults
            Switch(checked = AllBlackState.isAllBlack(), onCheckedChange = { AllBlackState.setAllBlack(context, it) }, colors = SwitchDefaults.colors(checkedThumbColor = u1_2.b.g(), checkedTrackColor = AppPalette.backgroundColor(), checkedBorderColor = AppPalette.backgroundColor(), uncheckedThumbColor = AppPalette.progressColorValue(), uncheckedTrackColor = AppPalette.overlayAlpha20Value(), uncheckedBorderColor = AppPalette.whiteColorValue()))
        }
    }

    val iconItemLambda: @Composable () -> Unit = { Text(stringResource(ResourceIds.firstFieldLabel), color = AppPalette.progressColorValue()) }
    val iconFourLambda: @Composable () -> Unit = { Text(stringResource(ResourceIds.handleFieldLabel), color = AppPalette.progressColorValue()) }
    /**
     * The at sign is drawn in the background color, the same color the checked Switch uses for its
     * track and border.
     */
    val atSignTextLambda: @Composable () -> Unit = { Text("@", color = AppPalette.backgroundColor(), fontWeight = b0_2.b.d()) }

    /**
     * The RowScope receiver lets this and the next two lambdas be passed directly as content of
     * row-based slots. The action and confirm labels share the divider color, and the dismiss
     * label uses the progress color.
     */
    val textButtonLabelLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.actionButtonLabel), color = AppPalette.dividerColorValue(), fontSize = 16.sp, fontWeight = b0_2.b.f())
    }
    
    val textButtonIconLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.confirmButtonLabel), color = AppPalette.dividerColorValue(), fontWeight = b0_2.b.f())
    }

    val textButtonAltIconLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(ResourceIds.dismissButtonLabel), color = AppPalette.progressColorValue())
    }

    /**
     * The title and message slots set no color, so they take whatever text color the enclosing
     * slot provides.
     */
    val iconOLambda: @Composable () -> Unit = { Text(stringResource(ResourceIds.dialogTitle)) }
    val iconNLambda: @Composable () -> Unit = { Text(stringResource(ResourceIds.dialogMessage)) }
}
