/*
 * Supplies the content of a text button on the profile-completion screen as a stored composable
 * lambda that draws one Text, with a string resource, the palette's progress colour and a 14sp
 * size.
 */
package app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.resources.ResourceIds
import app.theme.AppPalette

/**
 * Button content for CompleteProfileScreen text button.
 */
object CompleteProfileButtonComposables {
    /**
     * Runs in RowScope, the scope Material button content receives.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        TextButtonContent()
    }

    @Composable
    private fun RowScope.TextButtonContent() {
        Text(
            text = stringResource(ResourceIds.completeProfileTextButton),
            color = AppPalette.progressColorValue(),
            fontSize = 14.sp,
            fontWeight = FontWeight.f()
        )
    }
}
