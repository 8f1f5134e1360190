/*
 * Draws one tappable button whose look depends on the variant, chosen in a single when block. Each
 * branch wraps a Material 3 button around the shared AppButtonContent row, passing it the label,
 * optional icon and loading flag. The sizing modifier and the enabled flag are computed once and
 * reused by every branch. Colors come from theme values, and each branch sets its own faded colors
 * for the disabled state.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.Spacing
import theme.backgroundColor
import theme.contentColorValue
import theme.dividerColorValue
import theme.overlayAlpha25Value
import theme.surfaceColor

/**
 * App button with 4 visual variants.
 * Supports optional leading icon and loading state.
 */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    fullWidth: Boolean = true,
) {
    // Every variant uses the same shape from Spacing, so the variants differ only in colors and
    // border.
    val shape = Spacing.buttonShape
    // The caller's modifier comes first, then full width when requested, then a minimum height of
    // 48dp that still lets taller content grow.
    val buttonModifier = modifier
        .then(
            if (fullWidth) Modifier.fillMaxWidth() else Modifier
        )
        .heightIn(min = 48.dp)

    // Loading counts as disabled: with enabled true and loading true, isActive is false, so
    // onClick cannot fire while the spinner shows.
    val isActive = enabled && !loading

    // While loading the button is disabled but keeps its normal colors.
    when (variant) {
        // When disabled but not loading, the container fades to 40% alpha and the content to 60%.
        ButtonVariant.Primary -> {
            Button(
                onClick = onClick,
                modifier = buttonModifier,
                enabled = isActive,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = backgroundColor,
                    contentColor = contentColorValue,
                    disabledContainerColor = if (loading) backgroundColor else backgroundColor.copy(alpha = 0.4f),
                    disabledContentColor = if (loading) contentColorValue else contentColorValue.copy(alpha = 0.6f)
                )
            ) {
                AppButtonContent(text, icon, loading, contentColorValue)
            }
        }
        // The 1dp border keeps the same color whether or not the button is enabled; only the
        // content fades, to 38% alpha.
        ButtonVariant.Secondary -> {
            OutlinedButton(
                onClick = onClick,
                modifier = buttonModifier,
                enabled = isActive,
                shape = shape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = contentColorValue,
                    disabledContentColor = if (loading) contentColorValue else contentColorValue.copy(alpha = 0.38f)
                ),
                border = BorderStroke(1.dp, overlayAlpha25Value)
            ) {
                AppButtonContent(text, icon, loading, contentColorValue)
            }
        }
        // This variant has no container color and uses surfaceColor for its content, and that
        // color is also passed on for the spinner.
        ButtonVariant.Text -> {
            TextButton(
                onClick = onClick,
                modifier = buttonModifier,
                enabled = isActive,
                shape = shape,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = surfaceColor,
                    disabledContentColor = if (loading) surfaceColor else surfaceColor.copy(alpha = 0.38f)
                )
            ) {
                AppButtonContent(text, icon, loading, surfaceColor)
            }
        }
        // Same fading rules as Primary, with dividerColorValue as the container color.
        ButtonVariant.Danger -> {
            Button(
                onClick = onClick,
                modifier = buttonModifier,
                enabled = isActive,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = dividerColorValue,
                    contentColor = contentColorValue,
                    disabledContainerColor = if (loading) dividerColorValue else dividerColorValue.copy(alpha = 0.4f),
                    disabledContentColor = if (loading) contentColorValue else contentColorValue.copy(alpha = 0.6f)
                )
            ) {
                AppButtonContent(text, icon, loading, contentColorValue)
            }
        }
    }
}

/**
 * textColor is used only for the spinner; the icon and the label take the content color supplied
 * by the enclosing button.
 */
@Composable
private fun AppButtonContent(
    text: String,
    icon: ImageVector?,
    loading: Boolean,
    textColor: Color,
) {
    Row(
        horizontalArrangement = Arrangement.e(),
        verticalAlignment = Alignment.i()
    ) {
        // The spinner takes the place of the icon, so a supplied icon is hidden while loading.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = textColor,
                strokeWidth = 2.dp
            )
            // The gap after the spinner is 10dp, wider than the 8dp gap after an icon.
            Spacer(Modifier.width(10.dp))
        } else if (icon != null) {
            // The icon has no content description, so screen readers announce only the label text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
        }
        // No color is set here, so the label follows the button's enabled and disabled content
        // colors.
        Text(
            text = text,
            fontWeight = FontWeight.a(),
            fontSize = 15.sp,
            modifier = Modifier.padding(vertical = 2.dp)
        )
    }
}
