/*
 * Renders one item of an enclosing lazy list: a bold "Recommended For You" title with a tappable
 * "See All" link, then a horizontally scrolling row of poster cards built from `recommended`. Taps
 * flow out through two callbacks. The link calls `onNavigateExplore`, and each card calls
 * `onMediaSelected` with its own item.
 */
package com.miritro.app.ui.downloads

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.data.model.MediaItem
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary

/** "Recommended For You" header with a "See All" link, followed by a horizontal row of poster cards. */
@Composable
internal fun LazyItemScope.RecommendedSectionContent(
    recommended: List<MediaItem>,
    onNavigateExplore: () -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    // Top gap that separates this section from whatever the enclosing list shows above it.
    Spacer(modifier = Modifier.height(26.dp))
    // SpaceBetween pins the title to the left edge and the link to the right edge of the padded
    // width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Recommended For You", color = TextPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        // Only the text-and-arrow group is clickable, so tapping the title does nothing.
        Row(modifier = Modifier.clickable { onNavigateExplore() }, verticalAlignment = Alignment.CenterVertically) {
            Text("See All", color = MiritroRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(3.dp))
            Icon(Icons.AutoMirrored.Filled.ArrowForwardIos, contentDescription = "See All", tint = MiritroRed, modifier = Modifier.size(11.dp))
        }
    }
    Spacer(modifier = Modifier.height(14.dp))
    // The 18.dp content padding matches the header's horizontal padding, so the first card lines
    // up with the title. The padding scrolls with the cards.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With an empty list the header and link still render above an empty row. Each card's
        // lambda captures its own item.
        items(
            items = recommended
        ) { item ->
            RecommendedPosterCard(item, { onMediaSelected(item) })
        }
    }
}
