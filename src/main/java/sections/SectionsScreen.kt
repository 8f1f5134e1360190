/*
 * Shows one paginated catalog section as a poster grid with a two-line top bar whose title and
 * subtitle depend on whether the section is "trending". On entry it applies a cached first page
 * and starts a network fetch; later pages are fetched when the grid scrolls near its end, and a
 * matching route event refetches the first page. Shared remembered state (items, page,
 * canLoadMore, the loading flags and errorMessage) is written by these coroutines and read by the
 * Scaffold body to choose among loading, error, empty and grid views. buildMovieGrid turns the
 * list into deduplicated grid cells plus an optional full-width spinner.
 */
package sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import catalog.movieContentType
import catalog.resolveMovieId
import com.miritro.app.models.Movie
import components.EmptyState
import components.ErrorState
import components.FreshnessBadge
import components.LoadingState
import components.PosterCard
import app.ui.components.StatusTone
import components.formatRating
import components.posterGridCells
import consent.ConsentProvider
import data.ContentRepository
import app.errormessages.ErrorMessages
import app.events.RouteEvents
import app.icons.StrokeIcons
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import resources.R
import theme.Background
import theme.TextPrimary
import theme.TextSecondary
import theme.resolveTypeLabel
import theme.typeLabelColor
import tmdb.TmdbReference

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SectionsScreen(
    section: String,
    onBackClick: () -> Unit,
    onContentClick: (String, String) -> Unit,
    bottomSpacing: Dp = 0.dp
) {
    val isTrending = section == "trending"
    val sectionTitle = if (isTrending) "Em alta" else "Lançamentos"
    val context = LocalContext.current
    // Remembered per context so the consent lookup is not repeated on every recomposition; the
    // trending subtitle differs when it returns true.
    val isEeaSession = remember(context) { ConsentProvider.getInstance(context).isEeaSession() }
    val sectionDescription = when {
        isTrending && isEeaSession -> "Os títulos mais populares da semana"
        isTrending -> "Os mais assistidos da semana"
        else -> "Acabaram de chegar ao catálogo"
    }
    var items by remember { mutableStateOf(emptyList<Movie>()) }
    var isLoading by remember { mutableStateOf(true) }
    var isLoadingMore by remember { mutableStateOf(false) }
    var page by remember { mutableIntStateOf(1) }
    var canLoadMore by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A first-page load (the default) replaces the list and clears any error, while a load-more
    // appends to it; both run on the composition scope, so they are cancelled when the screen
    // leaves composition.
    fun fetchSectionPage(pageToLoad: Int = 1, isLoadMore: Boolean = false) {
        // Only load-more calls are guarded: this drops a second append while one is running or
        // after the last page, but first-page loads and retries always proceed.
        if (isLoadMore && (isLoadingMore || !canLoadMore)) {
            return
        }
        scope.launch {
            if (isLoadMore) {
                isLoadingMore = true
            } else {
                isLoading = true
                errorMessage = null
            }
            try {
                // Pages are requested with a size of 20, the same threshold used below to decide
                // whether another page may exist.
                val result = ContentRepository.fetchSection(section, pageToLoad, 20)

                if (result.isSuccess) {
                    @Suppress("UNCHECKED_CAST")
                    val pageItems = (result.data as List<Movie>?).orEmpty()
                    val mergedItems = if (isLoadMore) {
                        items + pageItems
                    } else {
                        pageItems
                    }
                    items = mergedItems
                    // page advances only on success, so a failed load-more asks for the same page
                    // again the next time the grid nears its end.
                    page = pageToLoad
                    // Trending never paginates; other sections continue only after a full page,
                    // e.g. 20 items allow page 2 but 13 items end the list.
                    canLoadMore = !isTrending && pageItems.size >= 20
                } else if (items.isEmpty()) {
                    errorMessage = result.error
                }
            } catch (e: Exception) {
                if (items.isEmpty()) errorMessage = ErrorMessages.messageFor(e)
            }
            // Both flags are reset after success and after a caught failure, so a failed load-more
            // does not leave the footer spinner in place.
            isLoading = false
            isLoadingMore = false
        }
    }

    LaunchedEffect(section) {
        // Show the cached first page while the network request runs
        launch {
            // Runs as a child of the effect so the cache keeps being collected while
            // fetchSectionPage runs alongside it; both are restarted when section changes.
            ContentRepository.cachedSection(section, 1).collect { cached ->
                if (cached != null && page == 1) {
                    items = cached
                    canLoadMore = !isTrending && cached.size >= 20
                    isLoading = false
                    errorMessage = null
                }
            }
        }
        fetchSectionPage()
    }

    // A separate effect, so collecting route events never blocks the initial load; an event equal
    // to this section reloads the first page.
    LaunchedEffect(section) {
        RouteEvents.flow
            .collect { route ->
                if (route == section) {
                    fetchSectionPage()
                }
            }
    }

    val gridState = rememberLazyGridState()

    // Keyed on canLoadMore so the flow restarts when it changes; distinctUntilChanged otherwise
    // reacts only to false-to-true transitions of the near-end state.
    LaunchedEffect(gridState, canLoadMore) {
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            // With nothing laid out this falls back to 0, but totalItems > 0 below keeps an empty
            // grid from counting as near the end.
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // This count includes the spinner cell while a page is loading. Example: with 40
            // cells, index 34 or higher counts as near the end.
            val totalItems = layoutInfo.totalItemsCount
            // Near the end once the last visible item is within six items of the total
            totalItems > 0 && lastVisibleItem >= totalItems - 6
        }
            .distinctUntilChanged()
            .collect { nearEnd ->
                if (nearEnd && canLoadMore) {
                    // Requests the page after the last one loaded; fetchSectionPage's own guard
                    // drops it if a load-more is already running.
                    fetchSectionPage(
                        pageToLoad = page + 1,
                        isLoadMore = true
                    )
                }
            }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = sectionTitle,
                            color = TextPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 26.sp,
                            maxLines = 1
                        )
                        Text(
                            text = sectionDescription,
                            color = TextSecondary,
                            fontSize = 12.sp,
                            lineHeight = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },

                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Background
                )
            )
        },
        containerColor = Background
    ) { paddingValues ->
        when {
            // Branch order matters: once any items exist, the grid is always shown, even during a
            // refresh or after an error.
            isLoading && items.isEmpty() -> {
                LoadingState(
                    message = stringResource(R.string.loading),
                    modifier = Modifier.padding(paddingValues),
                    spacing = 14.dp
                )
            }
            // The fallback message is used only if errorMessage is null when this runs, since the
            // branch condition requires it to be non-null.
            errorMessage != null && items.isEmpty() -> {
                ErrorState(
                    stringResource(R.string.error_title),
                    errorMessage ?: stringResource(R.string.error_unknown),
                    stringResource(R.string.action_retry),
                    { fetchSectionPage() },
                    modifier = Modifier.padding(paddingValues)
                )
            }
            // Reached only after a load finished with no items and no error message.
            !isLoading && items.isEmpty() -> {
                EmptyState(
                    StrokeIcons.Inbox,
                    stringResource(R.string.empty_section_title),
                    stringResource(R.string.empty_section_message),
                    Modifier.padding(paddingValues),
                    tone = StatusTone.Neutral
                )
            }
            else -> {
                val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                // A positive bottomSpacing replaces the navigation bar inset instead of adding to
                // it; 16.dp extra is always added.
                val bottomPadding = if (bottomSpacing > 0.dp) bottomSpacing else navigationBarPadding
                LazyVerticalGrid(
                    columns = posterGridCells(),
                    modifier = Modifier.fillMaxWidth().padding(paddingValues),
                    state = gridState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = 8.dp,
                        bottom = bottomPadding + 16.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    buildMovieGrid(
                        items,
                        onContentClick = onContentClick,
                        isLoadingMore,
                        this
                    )
                }
            }
        }
    }
}

private fun buildMovieGrid(
    sourceList: List<Movie>,
    onContentClick: (String, String) -> Unit,
    isLoadingMore: Boolean,
    lazyGridScope: LazyGridScope
) {
    // Lazy grid keys must be unique, so entries resolving to the same type and id are dropped,
    // keeping the first occurrence; a repeat across pages therefore appears once.
    val movies = sourceList.distinctBy { movieKey(it) }
    lazyGridScope.items(
        items = movies,
        key = { movie -> movieKey(movie) }
    ) { movie ->
        val type = movieContentType(movie)
        val id = resolveMovieId(movie)
        // The series flag comes from the resolved content type, while the raw type fields are
        // passed through unchanged.
        val typeLabel = resolveTypeLabel(
            movie.type,
            movie.contentType,
            movie.kind,
            isSeries = type == "series"
        )
        PosterCard(
            title = movie.displayTitle(),
            posterUrl = movie.displayPoster(),
            type = typeLabel,
            year = movie.year,
            onClick = {
                onContentClick(id, type)
            },
            typeColor = typeLabelColor(typeLabel),
            ageRating = movie.ageRating,
            topRight = {
                movie.freshness?.let {
                    // align is available because topRight is invoked inside a box scope supplied
                    // by PosterCard.
                    FreshnessBadge(it, Modifier.align(Alignment.TopEnd))
                }
            },
            score = formatRating(
                movie.rating,
                movie.voteAverage
            ),
            tmdbRef = TmdbReference(type == "movie", movie.tmdbId),
        )
    }
    if (isLoadingMore) {
        // Spans every column so the spinner sits on its own full-width row below the posters.
        lazyGridScope.item(span = { GridItemSpan(maxLineSpan) }) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

private fun movieKey(it: Movie): String {
    // Combines content type and resolved id, so equal ids of different types stay distinct grid
    // keys.
    return "${movieContentType(it)}-${resolveMovieId(it)}"
}
