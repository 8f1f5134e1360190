/*
 * Draws a full-width, red-bordered "Log Out" row as a lazy-list item and calls the onLogout
 * callback given at construction when the row is tapped; the class keeps no state of its own.
 */
package com.miritro.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.miritroRed

class LogoutSection(
    private val onLogout: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { scope.run {
        // The 24.dp space above and the 20.dp space below separate the row from the neighbouring
        // list items.
        Spacer(Modifier.height(24.dp))
        // Modifier order matters here. clip comes before background and clickable, so the fill and
        // the press ripple follow the 14.dp rounded corners. clickable comes before padding, so
        // the 15.dp vertical padding is part of the tap area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF22080D))
                .border(1.dp, Color(0xFF55121E), RoundedCornerShape(14.dp))
                .clickable { onLogout() }
                .padding(vertical = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null because the icon is decorative; the "Log Out" text next
            // to it gives the label for accessibility.
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, modifier = Modifier.size(18.dp), tint = miritroRed)
            Spacer(Modifier.width(8.dp))
            Text("Log Out", color = miritroRed, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(20.dp))
    } }
}
