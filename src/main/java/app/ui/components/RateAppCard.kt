/*
 * Draws a rounded card that asks the user to rate or share the app: a header with an icon badge, a
 * title and a subtitle sits above two equal-width buttons. The card keeps no state of its own.
 * Taps go straight to the caller's onRate and onShare callbacks. The private rateAction helper
 * draws both buttons, which differ only in colors and in whether an outline is drawn.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.AppIcons
import app.icons.IconCatalog
import app.theme.AppPalette
import com.syrilia.NativeApi

@Composable
fun RateAppCard(
    onRate: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape is shared by clip and border so that the outline follows the clipped corners
    // exactly.
    val shape = RoundedCornerShape(18.dp)

    // Padding comes last in the chain, so the 18dp inset sits inside the background and border.
    // The gradient has three evenly spaced stops: gold at 0, Panel at 0.5 and Panel at 1. The
    // faint gold tint therefore fades out by the middle of the card's diagonal.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        AppPalette.Gold.copy(alpha = 0.10f),
                        AppPalette.Panel,
                        AppPalette.Panel,
                    ),
                ),
            )
            .border(BorderStroke(1.dp, Color.White.copy(alpha = 0.07f)), shape)
            .padding(18.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(AppPalette.Gold.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The description is null because the title next to the icon carries the meaning.
                Icon(
                    imageVector = IconCatalog.Rate,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = AppPalette.Gold,
                )
            }
            Spacer(Modifier.width(14.dp))
            // The weight makes this column take whatever width is left after the 46dp badge and
            // the 14dp spacer. Long text then wraps here instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                // Only the title goes through NativeApi.text. The subtitle and both button labels
                // are passed as literal strings.
                Text(
                    text = NativeApi.text("Curtindo o TelaNova?"),
                    color = AppPalette.Ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = "Sua avaliação leva um segundo e ajuda a trazer mais conteúdo.",
                    color = AppPalette.Muted,
                    fontSize = 12.5.sp,
                    lineHeight = 17.sp,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // Both buttons have weight 1f, so they split the width left after the 10dp gap. For a
        // 300dp row, each button is 145dp wide.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            rateAction(
                label = "Avaliar",
                icon = IconCatalog.Rate,
                onClick = onRate,
                background = Color.White,
                contentColor = Color(0xFF141416),
                modifier = Modifier.weight(1f),
            )
            // This is the only call that sets border to true, giving the transparent share button
            // a visible edge.
            rateAction(
                label = "Compartilhar",
                icon = AppIcons.Share,
                onClick = onShare,
                background = Color.Transparent,
                contentColor = AppPalette.Ink,
                modifier = Modifier.weight(1f),
                border = true,
            )
        }
    }

}

/**
 * Draws one pill-shaped button. Clip comes before background so the fill is rounded. The border is
 * drawn after the fill, so it lies on top. Clickable comes after clip, so the press ripple stays
 * inside the rounded shape.
 */
@Composable
private fun rateAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    background: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    border: Boolean = false,
) {
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(shape)
            .background(background)
            .then(
                if (border) {
                    Modifier.border(
                        1.dp,
                        Color.White.copy(alpha = 0.16f),
                        shape,
                    )
                } else {
                    // The empty Modifier lets the chain continue unchanged when no outline is
                    // wanted.
                    Modifier
                },
            )
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The icon and the label share contentColor, so they always match the button's color
        // scheme.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = contentColor,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            color = contentColor,
            fontWeight = FontWeight.Bold,
            fontSize = 14.sp,
            maxLines = 1,
        )
    }
}
