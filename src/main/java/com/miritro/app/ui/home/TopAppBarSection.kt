/*
 * Draws the top bar: the brand name on the left fills the spare width, followed by search, refresh
 * and profile icon buttons. The buttons only forward taps to their callbacks and the bar holds no
 * state. In HomeScreen, search toggles the search field and refresh bumps the counter that reloads
 * the feed.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary

/** The brand bar over the main screens: search, refresh and the profile. */
@Composable
fun TopAppBarSection(onSearchClick: () -> Unit, onRefresh: () -> Unit, onNavigateProfile: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) pushes the three buttons to the end of the row.
        Text("MiriTro", color = MiritroRed, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        // Each icon carries a content description, the only label screen readers get for these
        // buttons.
        IconButton(onClick = onSearchClick) { Icon(Icons.Filled.Search, contentDescription = "Search", tint = TextPrimary) }
        // Has no loading state of its own, so repeated taps each increment the caller's counter.
        IconButton(onClick = onRefresh) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = TextPrimary) }
        IconButton(onClick = onNavigateProfile) { Icon(Icons.Filled.AccountCircle, contentDescription = "Profile", tint = TextPrimary) }
    }
}
