/*
 * Renders VIP styling for names, using a pill badge and a name row that switches to the badge
 * colour in bold when VIP. The row then appends an icon and, optionally, the badge. VipName reuses
 * VipBadge in its compact form, and both take their colours from VipPalette.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import theme.AppPalette

/**
 * Selo VIP em formato de pílula; com [compact] usa fonte e espaçamento menores.
 */
@Composable
fun VipBadge(modifier: Modifier = Modifier, compact: Boolean = true) {
    // RoundedCornerShape(50) means 50 percent corners, so the background is a full pill at any
    // text width. Because background comes before padding, the colour also fills the padded area.
    Text(
        text = "VIP",
        color = VipPalette.textColor(),
        fontSize = if (compact) 9.sp else 11.sp,
        fontWeight = FontWeight.ExtraBold,
        softWrap = false,
        maxLines = 1,
        modifier = modifier
            .background(VipPalette.badgeColor(), RoundedCornerShape(50))
            .padding(horizontal = if (compact) 6.dp else 8.dp, vertical = if (compact) 2.dp else 3.dp)
    )
}

/**
 * Nome que reage ao estado VIP: com [isVip], usa a cor VIP em negrito, seguido do ícone VIP e,
 * se [showBadge], do selo; caso contrário usa [color] e [fontWeight].
 */
@Composable
fun VipName(
    name: String,
    isVip: Boolean,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = AppPalette.contentColorValue(),
    showBadge: Boolean = true,
    maxLines: Int = 1,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f, fill = false) lets the name shrink and ellipsize when space runs short while
        // the trailing icon and badge keep their size; otherwise the name takes only its natural
        // width.
        Text(
            text = name,
            color = if (isVip) VipPalette.badgeColor() else color,
            fontSize = fontSize,
            fontWeight = if (isVip) FontWeight.Bold else fontWeight,
            lineHeight = lineHeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            modifier = Modifier.weight(1f, fill = false)
        )
        if (isVip) {
            Spacer(Modifier.width(5.dp))
            // The icon size follows the text size: fontSize.value plus 2 as dp, so the default
            // 14sp gives a 16dp icon.
            Icon(
                imageVector = IconCatalog.vipIcon,
                contentDescription = "VIP",
                tint = VipPalette.badgeColor(),
                modifier = Modifier.size((fontSize.value + 2).dp)
            )
            // The badge here is always the compact variant, whatever fontSize is.
            if (showBadge) {
                Spacer(Modifier.width(5.dp))
                VipBadge()
            }
        }
    }
}
