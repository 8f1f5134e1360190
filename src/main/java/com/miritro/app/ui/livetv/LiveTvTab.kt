/*
 * Shows the Live TV tab: it loads the channel list, then filters it by two chip rows, category and
 * language, into a two-column grid of cards. Both filter choices live in MutableStates handed to
 * the chip items, so a tap there recomposes this function and re-runs the filter. One infinite
 * transition drives the LIVE dot for every card. A channel tap goes to onPlayLiveCast, which also
 * receives a channel list.
 */
package com.miritro.app.ui.livetv

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.scraper.LiveTvEngine
import com.miritro.app.ui.theme.MiritroRed

/** Home's Live TV tab: category and language chips over the grid of channels they leave; a tap plays the channel. */
@Composable
fun LiveTvTab(onPlayLiveCast: (LiveTvChannel, List<LiveTvChannel>) -> Unit) {
    val context = LocalContext.current
    // Null means still loading and shows the spinner.
    var channels by remember { mutableStateOf<List<LiveTvChannel>?>(null) }
    // Runs once each time the tab enters composition. Switching to another home tab and back loads
    // the list again.
    LaunchedEffect(Unit) { channels = LiveTvEngine.getChannels(context) }
    // Categories and languages are read once and kept for the tab's lifetime.
    val categories = remember { LiveTvEngine.getCategories() }
    val languages = remember { LiveTvEngine.getLanguages() }
    // "all" is the category key that turns category filtering off; null does the same.
    val selectedCategory = remember { mutableStateOf<String?>("all") }
    // The first language stands for all languages, so getLanguages must return at least one entry
    // for first() to succeed.
    val selectedLanguage = remember { mutableStateOf<String?>(languages.first()) }
    // Alpha runs from 1 down to 0.3 over 800 ms and back, repeating for as long as the tab is
    // shown.
    val liveAlpha = rememberInfiniteTransition(label = "live").animateFloat(
        initialValue = 1f, targetValue = 0.3f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "liveAlpha"
    )

    val all = channels
    // Returns early before the filter, so the chip rows appear only once channels have loaded.
    if (all == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MiritroRed) }
        return
    }
    // "all" and "All Languages" (the first language) select every channel.
    val filteredChannels = all.filter { ch ->
        (selectedCategory.value == null || selectedCategory.value == "all" || ch.category == selectedCategory.value) &&
            (selectedLanguage.value == null || selectedLanguage.value == languages.first() || ch.language == selectedLanguage.value)
    }
    Column(Modifier.fillMaxSize()) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip receives the full list and the shared selection state, and its index picks
            // its own entry.
            items(categories.size) { index -> LiveTvCategoryItem(categories, selectedCategory)(this, index) }
        }
        Spacer(Modifier.height(8.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The language row works the same way and writes selectedLanguage.
            items(languages.size) { index -> LiveTvLanguageItem(languages, selectedLanguage)(this, index) }
        }
        Spacer(Modifier.height(8.dp))
        // A fixed two columns, so each card gets half the width less the gaps.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            // The grid is sized by the filtered list, so changing a chip changes how many cards
            // exist and which channel each index holds.
            items(filteredChannels.size) { index ->
                LiveTvChannelItem(filteredChannels, liveAlpha, onPlayLiveCast, filteredChannels)(this, index)
            }
        }
    }
}
