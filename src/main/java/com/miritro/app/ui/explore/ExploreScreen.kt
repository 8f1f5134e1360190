/*
 * Shows a title, a search field, search-history chips, category chips and a three-column poster
 * grid. With an empty query, the grid lists exploreCategoryItems for the selected tab over the
 * engine's home data. That data starts from the cache and is replaced by a live fetch when it
 * succeeds. With a query, the grid shows debounced engine search results sorted by
 * TitleMatchComparator. Results hold null while a search is pending, which renders as a Searching
 * message.
 */
package com.miritro.app.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.LiveHomeData
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.fetchLiveHomeContent
import com.miritro.app.data.scraper.searchCatalog
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/** The category keys Home's rows and genre chips open Explore with. */
private val exploreCategoryTabs = listOf(
    "All", "Movies", "Web Series", "Bollywood", "Hollywood", "Tollywood", "Punjabi", "South Indian",
    "Action", "Comedy", "Crime", "Drama", "Romance", "Sci-Fi", "Animation",
    "Newly Released", "Latest Movies & Series", "Fresh Additions",
)

/**
 * The engine's titles under one category key: Home's rows give their own lists, "All" everything,
 * any other key (a genre) the titles of that genre.
 */
internal fun exploreCategoryItems(category: String, home: LiveHomeData): List<MediaItem> = when (category) {
    "All" -> (home.trendingBollywood + home.trendingTollywood + home.trendingPunjabi + home.trendingHollywood +
        home.popularMovies + home.webSeries + home.newlyReleased2026 + home.trendingNow + MiritroCatalog.allCatalog)
        .distinctBy { it.title.lowercase().trim() }
    "Movies" -> home.popularMovies
    "Web Series" -> home.webSeries
    "Bollywood" -> home.trendingBollywood
    "Hollywood" -> home.trendingHollywood
    "Tollywood", "South Indian" -> home.trendingTollywood
    "Punjabi" -> home.trendingPunjabi
    "Newly Released" -> home.newlyReleased2026
    "Latest Movies & Series" -> home.vegamoviesNewlyReleased
    "Fresh Additions" -> home.rogmoviesNewlyReleased
    else -> exploreCategoryItems("All", home).filter { m ->
        m.primaryGenre.equals(category, true) || m.genres.any { it.equals(category, true) }
    }
}

/**
 * initialCategory picks the tab selected on entry, and a new value resets that selection.
 * initialTitle replaces the "Explore" heading when it is not empty.
 */
@Composable
fun ExploreScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirect: (String, String) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onBack: () -> Unit,
    initialCategory: String = "All",
    initialTitle: String = ""
) {
    val context = LocalContext.current
    // A genre key that is no tab (a Home genre chip) gets a tab of its own.
    val categoryTabs = remember(initialCategory) {
        // Example: the key "Thriller" yields the 18 listed tabs plus "Thriller" at index 18.
        // exploreCategoryItems then reaches its genre filter for it.
        if (initialCategory in exploreCategoryTabs) exploreCategoryTabs else exploreCategoryTabs + initialCategory
    }
    // indexOf never returns -1 here, because the tab list always contains initialCategory.
    val selectedCategoryIndex = remember(initialCategory) { mutableIntStateOf(categoryTabs.indexOf(initialCategory)) }
    val searchQuery = remember { mutableStateOf("") }
    // The effect below asks the repository to load history once per entry into composition; the
    // chips follow whatever the flow emits.
    val history by UserRepository.searchHistoryFlow.collectAsState()
    LaunchedEffect(Unit) { UserRepository.getSearchHistory(context) }

    // The cached data may be null. A failed fetch, or one that returns null, keeps the current
    // value.
    val homeData by produceState(MiritroEngine.cachedHomeData) {
        value = runCatching { MiritroEngine.fetchLiveHomeContent() }.getOrNull() ?: value
    }
    // null while a search runs
    val searchResults = remember { mutableStateOf<List<MediaItem>?>(emptyList()) }
    // Trimmed, so adding or removing only outer spaces does not restart the search.
    val query = searchQuery.value.trim()
    // Each change of query cancels the previous run, so the 400 ms delay works as a debounce. For
    // example, typing "bat" quickly results in a single search for "bat".
    LaunchedEffect(query) {
        // An empty query leaves the old results in place; shown ignores them while the query is
        // empty.
        if (query.isEmpty()) return@LaunchedEffect
        // Set to null before the delay, so "Searching…" appears as soon as the query changes.
        searchResults.value = null
        delay(400)
        // A failed search becomes an empty list, which shows as "No results".
        searchResults.value = runCatching { MiritroEngine.searchCatalog(query) }.getOrDefault(emptyList())
            .sortedWith(TitleMatchComparator(query))
    }
    // With no query and no home data yet, shown is null, so "Searching…" also stands in while the
    // first data loads.
    val shown: List<MediaItem>? = if (query.isNotEmpty()) searchResults.value
        else homeData?.let { exploreCategoryItems(categoryTabs[selectedCategoryIndex.intValue], it) }

    // Rebuilt only when the tab list changes; it receives the selection and search states, so it
    // can change both.
    val categoryTab = remember(categoryTabs) { CategoryTabItem(selectedCategoryIndex, searchQuery, categoryTabs) }
    // Keyed on the four callbacks, so the bar is rebuilt if any of them changes.
    val bottomNav = remember(onNavigateToHome, onNavigateToSports, onNavigateToDownloads, onNavigateToProfile) {
        ExploreBottomNav(onNavigateToHome, onNavigateToSports, onNavigateToDownloads, onNavigateToProfile)
    }
    Scaffold(containerColor = CinemaBlack, bottomBar = { bottomNav() }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Text(
                initialTitle.ifEmpty { "Explore" }, color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp)
            )
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                placeholder = { Text("Search movies & series") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchQuery.value.isNotEmpty()) {
                        // Clearing the query makes the grid fall back to the selected category's
                        // list.
                        IconButton(onClick = { searchQuery.value = "" }) { Icon(Icons.Default.Close, contentDescription = "Clear search") }
                    }
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // History chips show only while the query is empty and history has entries.
            if (query.isEmpty() && history.isNotEmpty()) {
                // Built once per composition from the current history and search state, then
                // invoked for each index.
                val historyChip = SearchQueryItemContent(history, searchQuery, context)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(history.size) { i -> with(historyChip) { invoke(i) } }
                }
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(categoryTabs.size) { i -> with(categoryTab) { invoke(i) } }
            }
            when {
                // The grid is not drawn at all while shown is null.
                shown == null -> Text("Searching…", color = TextSecondary, modifier = Modifier.padding(16.dp))
                // Empty results with an empty query fall through to the grid, which then draws
                // nothing.
                shown.isEmpty() && query.isNotEmpty() ->
                    Text("No results for \"$query\"", color = TextSecondary, modifier = Modifier.padding(16.dp))
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // shown is smart-cast to a non-null list here, because the null case is
                    // handled above.
                    items(shown) { media ->
                        // A stream file plays at once; everything else opens its details.
                        val onClick = remember<() -> Unit>(media, searchQuery) {
                            // Remembered per item, so the choice between direct play and the
                            // details path is made again only when the item changes.
                            if (MiritroEngine.isDirectPlayableMedia(media.targetUrl)) {
                                { onPlayDirect(media.targetUrl, media.title) }
                            } else MediaSelectAction(context, onMediaClick, media, searchQuery)
                        }
                        // Every poster uses the same card; only the click handler differs between
                        // direct play and details.
                        ExplorePosterCard(media, onClick)
                    }
                }
            }
        }
    }
}

/**
 * The poster keeps a 2:3 shape at the grid's column width, with the quality badge over its
 * top-right corner.
 */
@Composable
private fun ExplorePosterCard(media: MediaItem, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(CinemaCard)) {
            AsyncImage(model = media.posterUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            Text(
                media.qualityBadge, color = TextPrimary, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)
            )
        }
        // The title gets up to two lines below the poster and is cut off with an ellipsis after
        // that.
        Text(media.title, color = TextPrimary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp))
    }
}
