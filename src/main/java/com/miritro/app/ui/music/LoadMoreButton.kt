/*
 * Draws a full-width, centered outlined button that asks for the next page of songs in the
 * selected category. A click raises the shared page counter, then launches loadMoreSongs in the
 * given coroutine scope with the new page number and the category, song-list and has-more states.
 * The load therefore runs after the click handler has returned.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.miritro.app.data.model.SongItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.jvm.functions.Function3

class LoadMoreButton(
    private val scope: CoroutineScope,
    private val currentPage: MutableIntState,
    private val selectedCategory: MutableState<String>,
    private val categorySongs: MutableState<List<SongItem>>,
    private val hasMore: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            // The counter is written before the coroutine starts. From page 1, a click sends 2,
            // and a second click before that load ends sends 3.
            OutlinedButton(
                onClick = {
                    val next = currentPage.intValue + 1
                    currentPage.intValue = next
                    scope.launch { loadMoreSongs(next, selectedCategory, categorySongs, hasMore) }
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                ),
                border = BorderStroke(1.dp, Color(0x33FFFFFF)),
            ) {
                Text("Load More", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
