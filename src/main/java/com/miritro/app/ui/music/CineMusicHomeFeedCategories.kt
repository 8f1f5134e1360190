/*
 * Draws an "EXPLORE CATEGORIES" heading over a horizontal row of chips, one per category in the
 * current feed, for use as a lazy list item. Tapping a chip stores its key as the selected
 * category and resets the shared paging state in a fixed set of writes. All the state holders come
 * from the caller, so whatever reads them elsewhere sees these writes.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.data.model.SongItem
import com.miritro.app.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to state owned elsewhere and creates no state of its own.
 */
internal class CineMusicHomeFeedCategories(
    private val feed: MutableState<MusicFeed>,
    private val selectedCategory: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val currentPage: MutableIntState,
    private val isLoadingSongs: MutableState<Boolean>,
    private val categorySongs: MutableState<List<SongItem>>,
    private val totalSongsCount: MutableIntState,
    private val hasMore: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(horizontal = 16.dp)) {
            Text("EXPLORE CATEGORIES", color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // No key is supplied, so chips are identified by position, and an empty category
                // list leaves just the heading and an empty row.
                items(feed.value.categories) { category ->
                    val isSelected = selectedCategory.value == category.key
                    Surface(
                        modifier = Modifier.clickable {
                            // Select the category and reset its paging state
                            selectedCategory.value = category.key
                            // Paging restarts from page 1, and the song list and total are cleared
                            // so no results from the previous category stay in the shared state.
                            currentPage.intValue = 1
                            categorySongs.value = emptyList()
                            totalSongsCount.intValue = 0
                            // The new category starts out marked as having more songs available.
                            hasMore.value = true
                        },
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) Color.White else Color(0xFF181A26),
                        border = BorderStroke(1.dp, if (isSelected) Color.White else Color(0x22FFFFFF))
                    ) {
                        Text(
                            text = category.key,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            color = if (isSelected) Color.Black else Color.White,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }
        // Placed after the padded column, this spacer adds 18dp below the whole section.
        Spacer(Modifier.height(18.dp))
    }
}
