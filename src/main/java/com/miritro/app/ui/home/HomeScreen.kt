/*
 * Builds the main screen: a scaffold with the bottom bar and a top bar, and three tab bodies
 * beneath them (the scraped home feed, live TV and music). A debounced catalogue search can
 * replace the tab chips and the tab body. Loading runs in LaunchedEffects keyed on refreshCount,
 * so the refresh button re-runs the home fetch and the live sports fetch together and re-reads
 * continue watching. Only a refresh (refreshCount above zero) makes the engine skip its cache.
 * After each home fetch, mirrors the engine reports as unhealthy fill a warning dialog. Its edit
 * flow runs in HomeScreenDomainSection and verifyDomainAndUpdate, which all write into the
 * MutableState holders created here.
 */
package com.miritro.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.GenreItem
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.LiveHomeData
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.SportsEngine
import com.miritro.app.data.scraper.fetchLiveHomeContent
import com.miritro.app.data.scraper.searchCatalog
import com.miritro.app.ui.livetv.LiveTvTab
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * Labels of the tab chips. A chip's index becomes selectedTab, so this order must match the when
 * in HomeScreen: 0 is the feed, 1 is Live TV and 2 is Music.
 */
private val homeTabs = listOf("Home", "Live TV", "Music")

/** Genre chips: each opens Explore on the category of the same name. */
private val homeGenres = listOf(
    GenreItem("action", "Action", "💥", listOf(MiritroRed, Color(0xFF7A0010))),
    GenreItem("comedy", "Comedy", "😂", listOf(Color(0xFFFFA000), Color(0xFF8A5A00))),
    GenreItem("crime", "Crime", "🕵", listOf(Color(0xFF455A64), Color(0xFF1C262B))),
    GenreItem("drama", "Drama", "🎭", listOf(Color(0xFF8E24AA), Color(0xFF3E0F4B))),
    GenreItem("romance", "Romance", "💖", listOf(Color(0xFFD81B60), Color(0xFF5E0B2A))),
    GenreItem("scifi", "Sci-Fi", "🚀", listOf(Color(0xFF1E88E5), Color(0xFF0B3A63))),
    GenreItem("animation", "Animation", "🎌", listOf(Color(0xFF43A047), Color(0xFF1B4A1D)))
)

/**
 * The callbacks only pass navigation and playback to the caller. The screen itself owns all
 * loading, search, popup and dialog state, and it holds that state with remember, so it resets
 * when HomeScreen leaves composition.
 */
@Composable
fun HomeScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirect: (String, String, MediaItem?) -> Unit,
    onPlayDirectWithSeek: (String, String, MediaItem?, Long) -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToExploreCategory: (String, String) -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToAdmin: () -> Unit,
    onNavigateToSports: () -> Unit,
    onPlaySportMatch: (SportMatchItem, String) -> Unit,
    onPlayLiveCast: (LiveTvChannel, List<LiveTvChannel>) -> Unit,
    onNavigateToExploreInit: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The refresh button increments this. Every effect and remember keyed on it runs again, and
    // any value above zero makes the home fetch bypass the engine cache.
    var refreshCount by remember { mutableIntStateOf(0) }
    // Starts from the engine's cached feed, so coming back to this screen draws rows at once. It
    // is null, and HomeFeed shows a spinner, only until the first fetch finishes when nothing was
    // cached.
    var homeData by remember { mutableStateOf<LiveHomeData?>(MiritroEngine.cachedHomeData) }

    // Domain-warning dialog state
    val failedDomainsAlertList = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    // The dialog is shown while this is true. It is set only after a fetch that leaves the failure
    // list non-empty, and it is cleared by dismissal or when the last failed mirror is replaced.
    val showDomainWarningDialog = remember { mutableStateOf(false) }
    // The (brand, domain) pair being edited. While it is non-null the dialog ignores outside taps
    // and back.
    val selectedDomainForEdit = remember { mutableStateOf<Pair<String, String>?>(null) }
    val newDomainInputValue = remember { mutableStateOf("") }
    // Message shown under the domain field; verifyDomainAndUpdate writes it when a check fails.
    val domainVerificationError = remember { mutableStateOf<String?>(null) }
    // Busy flag for the edit flow; verifyDomainAndUpdate resets it to false on every path through
    // its finally block.
    val isVerifyingDomain = remember { mutableStateOf(false) }

    // Runs on first composition and again on every refresh. The first run uses the cache; later
    // runs force a fresh fetch.
    LaunchedEffect(refreshCount) {
        // If the fetch throws, the previous feed is kept. A failed refresh therefore leaves the
        // old rows on screen rather than going back to the spinner.
        homeData = try { MiritroEngine.fetchLiveHomeContent(forceRefresh = refreshCount > 0) } catch (e: Exception) { homeData }
        // A mirror that failed during the fetch is listed as (brand, domain).
        failedDomainsAlertList.value = listOfNotNull(
            ("VegaMovies" to MiritroEngine.vegaBaseUrl).takeIf { !MiritroEngine.isVegaHealthy },
            ("RogMovies" to MiritroEngine.rogBaseUrl).takeIf { !MiritroEngine.isRogHealthy }
        )
        // This only opens the dialog. Closing is left to dismissal or to verifyDomainAndUpdate
        // emptying the list.
        if (failedDomainsAlertList.value.isNotEmpty()) showDomainWarningDialog.value = true
    }

    // Live sports are held separately from the feed so their row can appear whenever this fetch
    // finishes.
    val liveSportMatches = remember { mutableStateOf<List<SportMatchItem>>(emptyList()) }
    LaunchedEffect(refreshCount) {
        // A failed sports fetch becomes an empty list, which hides the live sports row in
        // HomeFeed.
        liveSportMatches.value = try { SportsEngine.getLiveMatches() } catch (e: Exception) { emptyList() }
    }
    // Read from the repository once per refreshCount value and not observed. Progress saved
    // elsewhere shows up only after a refresh or when this screen is composed again.
    val continueWatchingItems = remember(refreshCount) { UserRepository.getContinueWatching(context) }
    // Filled once on first composition and not keyed on refreshCount. It is passed to the hero
    // carousel as a snapshot list, so any change made to it recomposes whatever reads it.
    val watchlistIds = remember { mutableStateListOf<String>().apply { addAll(UserRepository.getWatchlist(context).map { it.id }) } }

    // Welcome popup: once per session, when the backend's config enables it.
    val welcomeConfig = UserRepository.welcomePopupConfig.collectAsState()
    // Visibility of the welcome popup; CreatorPopupOverlay receives this same state together with
    // the config and popupProgress.
    val showCreatorPopup = remember { mutableStateOf(false) }
    // Starts full at 1f and is owned here, so its value survives the popup's own recompositions.
    val popupProgress = remember { mutableFloatStateOf(1f) }
    // Keyed on Unit, so it runs once each time HomeScreen enters composition. The config is read
    // only after the 1.5 s delay, so a config that arrives within that time still counts.
    LaunchedEffect(Unit) {
        delay(1500)
        if (welcomeConfig.value.isEnabled && !UserRepository.hasShownWelcomeInSession) {
            // The session flag is set before the popup is shown. Any later run of this effect
            // finds it set and skips the popup.
            UserRepository.hasShownWelcomeInSession = true
            showCreatorPopup.value = true
        }
    }

    // Index into homeTabs, changed only by the tab chips.
    var selectedTab by remember { mutableIntStateOf(0) }
    var isSearching by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegate so it can be handed to the search row
    // actions along with its value.
    val searchQuery = remember { mutableStateOf("") }
    // Null means a search is pending or running; an empty list means a finished search with no
    // hits.
    var searchResults by remember { mutableStateOf<List<MediaItem>?>(null) }
    // Keyed on the raw text, so each keystroke cancels the running search and starts again.
    LaunchedEffect(searchQuery.value) {
        val q = searchQuery.value.trim()
        // Results are cleared first, so the UI shows the spinner rather than hits for older text.
        searchResults = null
        // Queries under two characters after trimming stop here and show nothing. For example, " a
        // " trims to "a" and is skipped.
        if (q.length < 2) return@LaunchedEffect
        // Acts as a debounce: only text left unchanged for 400 ms reaches searchCatalog. Typing
        // "ab" then "abc" within that time cancels the "ab" search, and only "abc" is fetched.
        delay(400)
        // A failed search becomes an empty list, so the user sees the "No results" text and no
        // error.
        searchResults = try { MiritroEngine.searchCatalog(q) } catch (e: Exception) { emptyList() }
    }

    // The scaffold's padding keeps the content clear of the bottom bar.
    Scaffold(
        containerColor = CinemaBlack,
        bottomBar = {
            MiritroBottomNav(selectedIndex = 0) { index ->
                when (index) {
                    // The bar always marks Home (index 0) as selected, and MiritroBottomNav does
                    // not call back for the selected tab. Index 0 never arrives here, so the when
                    // has no branch for it.
                    1 -> onNavigateToExplore()
                    2 -> onNavigateToSports()
                    3 -> onNavigateToDownloads()
                    4 -> onNavigateToProfile()
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The top bar stays fixed above both the search view and the tab body.
            Column(Modifier.fillMaxSize()) {
                // Toggling search also clears the query. That restarts the search effect and
                // resets the results, so reopening search starts blank.
                TopAppBarSection(
                    onSearchClick = { isSearching = !isSearching; searchQuery.value = "" },
                    onRefresh = { refreshCount++ },
                    onNavigateProfile = onNavigateToProfile
                )
                // While searching, the field and its results replace both the tab chips and the
                // tab body.
                if (isSearching) {
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        placeholder = { Text("Search movies & series") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                    )
                    // Copied into a local val because searchResults is a delegated property, and
                    // Kotlin only smart-casts the local for the null checks below.
                    val results = searchResults
                    val q = searchQuery.value.trim()
                    // The order of these checks matters. A short query shows nothing even if old
                    // results remain, null means the debounce or fetch is still running, and an
                    // empty list is a finished search.
                    when {
                        q.length < 2 -> {}
                        // Centred inside the Column; the padding keeps it off the search field.
                        results == null -> CircularProgressIndicator(color = MiritroRed, modifier = Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
                        results.isEmpty() -> Text("No results for \"$q\"", color = TextSecondary, modifier = Modifier.padding(24.dp))
                        else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Tapping the row opens the title, and the play button starts it
                            // directly. Helpers build both actions and also receive the context
                            // and the query state.
                            items(results) { item ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable(onClick = SearchAndSelectAction(context, searchQuery, item, onMediaClick)),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        Text(item.title, color = TextPrimary, fontSize = 15.sp)
                                        // Subtitle of the year and the kind, joined with a bullet.
                                        // For example, year "2019" and isSeries true gives "2019 •
                                        // Series".
                                        Text(listOf(item.year, if (item.isSeries) "Series" else "Movie").joinToString(" • "), color = TextSecondary, fontSize = 12.sp)
                                    }
                                    // The play button also receives onMediaClick as well as
                                    // onPlayDirect, and it sits in the same Row as the row's click
                                    // handler.
                                    IconButton(onClick = SearchAndPlayAction(context, searchQuery, item, onMediaClick, onPlayDirect)) {
                                        Icon(Icons.Filled.PlayArrow, contentDescription = "Play ${item.title}", tint = MiritroRed)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // One chip per homeTabs entry, laid out horizontally with 8 dp gaps.
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(homeTabs.size) { index ->
                            CategoryTabItemContent(selectedTab, homeTabs, { selectedTab = it })(this, index)
                        }
                    }
                    // Picks the tab body from selectedTab; a value outside 0..2 shows nothing.
                    when (selectedTab) {
                        // The feed receives the sports and watchlist states themselves, not
                        // copies, so updates from the effects above reach it directly.
                        0 -> HomeFeed(
                            homeData, continueWatchingItems, liveSportMatches, watchlistIds,
                            onMediaClick, onPlayDirect, onPlayDirectWithSeek, onNavigateToExploreCategory,
                            onNavigateToMyList, onNavigateToSports, onPlaySportMatch
                        )
                        // Live TV loads its own channels and only needs the cast callback.
                        1 -> LiveTvTab(onPlayLiveCast)
                        2 -> com.miritro.app.ui.music.CineMusicHomeFeed()
                    }
                }
            }
            // Placed last in the Box so the popup draws over the whole scaffold content, fading in
            // and out.
            AnimatedVisibility(visible = showCreatorPopup.value, enter = fadeIn(), exit = fadeOut()) {
                CreatorPopupOverlay(showCreatorPopup, welcomeConfig, popupProgress)
            }
        }
    }

    // The dialog sits outside the Scaffold and is shown whenever the flag is true, on any tab and
    // during search.
    if (showDomainWarningDialog.value) {
        // Read on each recomposition. The domain section and the dismiss button both receive it
        // and decide what a non-admin can do.
        val isAdmin = UserRepository.isAdmin
        // Outside taps and back close the dialog only when no domain is being edited, so a
        // half-typed domain stays on screen.
        AlertDialog(
            onDismissRequest = { if (selectedDomainForEdit.value == null) showDomainWarningDialog.value = false },
            title = { Text("⚠ Server Domains Unreachable", color = TextPrimary) },
            text = {
                HomeScreenDomainSection(
                    isAdmin, selectedDomainForEdit, newDomainInputValue, domainVerificationError, isVerifyingDomain,
                    coroutineScope, context, failedDomainsAlertList, showDomainWarningDialog
                )()
            },
            confirmButton = { DomainWarningDismissButton(selectedDomainForEdit, showDomainWarningDialog, isAdmin) }
        )
    }
}

/** The "Home" tab: hero, continue watching, live sports, then the rows of the mirrors' feed. */
@Composable
private fun HomeFeed(
    homeData: LiveHomeData?,
    continueWatchingItems: List<com.miritro.app.data.model.ContinueWatchingItem>,
    liveSportMatches: androidx.compose.runtime.MutableState<List<SportMatchItem>>,
    watchlistIds: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirect: (String, String, MediaItem?) -> Unit,
    onPlayDirectWithSeek: (String, String, MediaItem?, Long) -> Unit,
    onNavigateToExploreCategory: (String, String) -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToSports: () -> Unit,
    onPlaySportMatch: (SportMatchItem, String) -> Unit
) {
    // With no feed yet (a first launch with nothing cached) the whole tab is a spinner. The early
    // return keeps the list below from reading a null feed.
    if (homeData == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MiritroRed) }
        return
    }
    // The page count is read through a lambda, so a refresh that changes the number of banners
    // updates the pager without recreating its state.
    val pagerState = rememberPagerState { homeData.heroBanners.size }
    // Each row is its own lazy item and is added only when its list is non-empty, so a mirror that
    // returned nothing leaves no bare header. The genres row is always present and always last.
    LazyColumn(modifier = Modifier.fillMaxSize().background(CinemaBlack), contentPadding = PaddingValues(bottom = 24.dp)) {
        // Banners come first; the carousel shares the pager state and the watchlist ids.
        if (homeData.heroBanners.isNotEmpty()) item {
            with(HeroCarouselItem(homeData.heroBanners, pagerState, onPlayDirect, onMediaClick, watchlistIds)) { Content() }
        }
        // Continue watching is the only row given onPlayDirectWithSeek, the callback that carries
        // a start position.
        if (continueWatchingItems.isNotEmpty()) item {
            with(ContinueWatchingSectionItem(onNavigateToMyList, continueWatchingItems, onPlayDirectWithSeek)) { invoke() }
        }
        // Reads .value inside the list builder, so the sports row appears when the sports fetch
        // finishes, even if that happens after the feed arrives.
        if (liveSportMatches.value.isNotEmpty()) item {
            with(LiveSportsItem(onNavigateToSports, onPlaySportMatch, liveSportMatches)) { invoke() }
        }
        // Each feed row gets the category callback for its See All link and onMediaClick for its
        // items.
        if (homeData.newlyReleased2026.isNotEmpty()) item {
            with(Top10ReleasesItem(onNavigateToExploreCategory, homeData.newlyReleased2026, onMediaClick)) { invoke() }
        }
        if (homeData.vegamoviesNewlyReleased.isNotEmpty()) item {
            with(LatestReleasesItem(onNavigateToExploreCategory, homeData.vegamoviesNewlyReleased, onMediaClick)) { invoke() }
        }
        // The scraped rows follow in a fixed order: the newest additions from each mirror, then
        // regional trending lists, popular movies and web series.
        if (homeData.rogmoviesNewlyReleased.isNotEmpty()) item { FreshAdditionsSection(homeData.rogmoviesNewlyReleased, onNavigateToExploreCategory, onMediaClick) }
        if (homeData.trendingBollywood.isNotEmpty()) item { BollywoodSection(homeData.trendingBollywood, onNavigateToExploreCategory, onMediaClick) }
        if (homeData.trendingHollywood.isNotEmpty()) item {
            with(HollywoodSectionItem(onNavigateToExploreCategory, homeData.trendingHollywood, onMediaClick)) { Content() }
        }
        if (homeData.trendingTollywood.isNotEmpty()) item { TollywoodSection(homeData.trendingTollywood, onNavigateToExploreCategory, onMediaClick) }
        if (homeData.trendingPunjabi.isNotEmpty()) item { PunjabiSection(homeData.trendingPunjabi, onNavigateToExploreCategory, onMediaClick) }
        if (homeData.popularMovies.isNotEmpty()) item { BlockbusterMoviesSection(homeData.popularMovies, onNavigateToExploreCategory, onMediaClick) }
        if (homeData.webSeries.isNotEmpty()) item { WebSeriesSection(homeData.webSeries, onNavigateToExploreCategory, onMediaClick) }
        // Built from the fixed homeGenres list, so it never depends on the fetch.
        item {
            with(GenresSectionItem(onNavigateToExploreCategory, homeGenres)) { Content() }
        }
    }
}
