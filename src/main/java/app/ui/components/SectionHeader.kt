/*
 * Draws a full-width section header. The left side shows a title with an optional subtitle, and
 * the right side shows an optional clickable action made of a label and a see-all icon.
 */
package app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.AppPalette

@Composable
fun SectionHeader(
    title: String,
    subtitle: String? = null,
    actionLabel: String? = null,
    action: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The outer padding is 16dp on both sides, 24dp above and 8dp below, and SpaceBetween pushes
    // the action to the trailing edge.
    Row(
        modifier = modifier.fillMaxWidth().padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f makes the row measure the action first, so the text column only takes the
        // width that is left and a long title cannot push the action off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = AppPalette.contentColorValue(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp
            )
            // A null subtitle leaves out the second line and its 4dp gap entirely, but an empty
            // string is still rendered.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 4.dp),
                    color = AppPalette.progressColorValue(),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // Both values are required, so a label without a callback, or a callback without a label,
        // shows no action at all.
        if (actionLabel != null && action != null) {
            // One clickable area covers the label and the icon together, which sit 2dp apart.
            Row(
                modifier = Modifier
                    .clickable { action() },
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Rótulos do tipo "Ver ..." são sempre exibidos como "Ver tudo"
                val displayLabel = if (actionLabel.startsWith("Ver ", ignoreCase = true)) "Ver tudo" else actionLabel
                Text(
                    text = displayLabel,
                    color = AppPalette.progressColorValue(),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
                // The icon has a null content description, so accessibility reads only the label
                // text.
                Icon(
                    imageVector = IconCatalog.seeAllIcon,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = AppPalette.progressColorValue()
                )
            }
        }
    }
}
