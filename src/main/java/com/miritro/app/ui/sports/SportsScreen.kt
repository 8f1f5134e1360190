/*
 * Lists live and upcoming sports matches under a row of category chips. Both lists are fetched
 * once, one after the other, in a produced state that stays null until both have arrived. The
 * selected chip is remembered state, and both lists are filtered by it on every composition. A
 * loading or empty message is shown, then one titled section per non-empty list. Each card hands
 * its match and default stream URL to the caller.
 */
package com.miritro.app.ui.sports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.scraper.SportsEngine
import com.miritro.app.ui.home.MiritroBottomNav
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/** The chips SportsCategoryItem draws; "Others" holds every sport without a chip of its own. */
private val sportsCategories = listOf("All", "Cricket", "Football", "Basketball", "Golf", "Others")

/**
 * "Others" keeps matches whose category has no chip of its own, so a "Tennis" match shows under
 * All and Others, and a "Cricket" match under All and Cricket. A match whose category is literally
 * "All" or "Others" is in the list, so it shows only under All.
 */
internal fun matchesInCategory(matches: List<SportMatchItem>, category: String): List<SportMatchItem> = when (category) {
    "All" -> matches
    "Others" -> matches.filter { it.category !in sportsCategories }
    else -> matches.filter { it.category == category }
}

@Composable
fun SportsScreen(
    onPlayMatch: (SportMatchItem, String) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    // One after the other: the second is answered from the engine's cache.
    val matches by produceState<Pair<List<SportMatchItem>, List<SportMatchItem>>?>(null) {
        // The pair is set only after both calls return, so until then the screen treats the
        // matches as still loading.
        value = SportsEngine.getLiveMatches() to SportsEngine.getUpcomingMatches()
    }
    // The chosen chip survives recomposition only and starts at "All".
    val selectedCategoryState = remember { mutableStateOf("All") }
    // While loading, both lists are empty, so no section is drawn under the loading text.
    val shownLive = matchesInCategory(matches?.first.orEmpty(), selectedCategoryState.value)
    val shownUpcoming = matchesInCategory(matches?.second.orEmpty(), selectedCategoryState.value)

    Scaffold(
        containerColor = CinemaBlack,
        bottomBar = {
            MiritroBottomNav(selectedIndex = 2) { index ->
                when (index) {
                    // Index 2 is this screen, so it has no branch.
                    0 -> onNavigateToHome()
                    1 -> onNavigateToExplore()
                    3 -> onNavigateToDownloads()
                    4 -> onNavigateToProfile()
                }
            }
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(bottom = 16.dp)) {
            // The title and the chip row share one list item and scroll away together.
            item {
                Text("Live Sports", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each chip gets the full list and its own index, plus the shared selection
                    // state it reads and changes.
                    items(sportsCategories.size) { i -> SportsCategoryItem(sportsCategories, selectedCategoryState, i) }
                }
            }
            // The empty message needs loaded data, so it never shows alongside the loading text.
            if (matches == null) {
                item { Text("Loading matches…", color = TextSecondary, modifier = Modifier.padding(16.dp)) }
            } else if (shownLive.isEmpty() && shownUpcoming.isEmpty()) {
                item { Text("No matches right now", color = TextSecondary, modifier = Modifier.padding(16.dp)) }
            }
            // A section title is drawn only when its filtered list has matches.
            if (shownLive.isNotEmpty()) item { SportsSectionTitle("🔴 Live Now") }
            // Every card plays the match's default stream URL.
            items(shownLive) { match -> SportMatchCard(match) { onPlayMatch(match, match.defaultStreamUrl) } }
            if (shownUpcoming.isNotEmpty()) item { SportsSectionTitle("📅 Upcoming") }
            items(shownUpcoming) { match -> SportMatchCard(match) { onPlayMatch(match, match.defaultStreamUrl) } }
        }
    }
}

@Composable
private fun SportsSectionTitle(title: String) {
    Text(title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

/** A match: banner, teams, tournament, live badge or start time, and its stream languages. */
@Composable
private fun SportMatchCard(match: SportMatchItem, onClick: () -> Unit) {
    // Only a status of exactly "LIVE" counts; any other status shows the start time instead.
    val isLive = match.status == "LIVE"
    // A match with a blank default URL does nothing when tapped.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(12.dp))
            .background(CinemaCard).clickable(enabled = match.defaultStreamUrl.isNotBlank(), onClick = onClick)
    ) {
        Box(Modifier.fillMaxWidth().height(120.dp)) {
            AsyncImage(model = match.bannerUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // The badge is red "LIVE" for a live match, else the start time on translucent black
            // over the banner.
            Text(
                if (isLive) "LIVE" else match.startTime, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp).clip(RoundedCornerShape(4.dp))
                    .background(if (isLive) MiritroRed else Color.Black.copy(alpha = 0.6f)).padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
        Column(Modifier.padding(12.dp)) {
            Text(match.title, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives category and tournament the free width, leaving the languages
                // at the end.
                Text("${match.category} • ${match.tournament}", color = TextSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
                if (match.languages.isNotEmpty()) Text(match.languages.joinToString(" • "), color = TextSecondary, fontSize = 11.sp)
            }
        }
    }
}
