/*
 * Shows the update's version name followed by " (Latest)" as small bold red text, so versionName
 * "2.3.1" appears as "2.3.1 (Latest)", with a little horizontal and vertical padding.
 */
package com.miritro.app.update

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.miritroRed

@Composable
internal fun LatestVersionLabel(updateInfo: AppVersionInfo) {
    Text(
        text = "${updateInfo.versionName} (Latest)",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = miritroRed,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
