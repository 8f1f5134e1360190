/*
 * Draws the title line above a home row: the bold title fills the spare width, and a red "See All"
 * text on the right runs the given callback. It holds no state, so each row supplies its own title
 * and action.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary

/** A home row's title with its "See All" link. */
@Composable
fun SectionHeaderRow(title: String, onViewAllClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) pushes See All to the right edge and gives a long title all the remaining
        // space.
        Text(title, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // clickable comes before padding in the chain, so the 4 dp padding is part of the tap
        // area.
        Text(
            "See All",
            color = MiritroRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable(onClick = onViewAllClick).padding(4.dp)
        )
    }
}
