/*
 * Builds the explore screen: a top bar over a lazy grid whose header holds sort tabs, genre and
 * year filters and a grid/list toggle, followed by content cards or a loading, error or empty
 * state. ExploreScreen reads uiState from a CatalogViewModel created with a starting tab, then
 * passes the state and the view model's filter, paging and retry callbacks down to ExploreGrid.
 * The grid's first visible index flows back to the view model. The last tab is persisted to
 * ExplorePrefs only when the caller passed no tab, and the view mode is loaded from and saved to
 * ViewModeStore. Route events listed in routeFilters trigger a refresh.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.components.AppTopBar
import app.components.ContentSurface
import app.components.EmptyState
import app.components.ErrorState
import app.components.ExploreFichaRow
import app.components.ExploreFilterBarContainer
import app.components.ExploreGridPoster
import app.components.FilterOption
import app.components.FreshnessBadge
import app.components.StateTone
import app.components.ViewModeToggle
import app.components.formatRating
import app.components.rememberPosterGridCells
import app.events.RouteEvents
import app.icons.StrokeIcons
import app.shared.ContentKey
import app.theme.ButtonOnPrimaryDark
import app.theme.ScreenBackground
import app.theme.categoryColor
import catalog.ViewMode
import catalog.ViewModeStore
import com.miritro.app.R
import java.util.Calendar

@Composable
fun ExploreScreen(
    onContentClick: (type: String, id: String) -> Unit,
    onProfileClick: () -> Unit,
    onSearchClick: () -> Unit,
    bottomPadding: Dp = 80.dp,
    showFooter: Boolean = true,
    initialTab: Int? = null,
    routeFilters: Set<String> = setOf("explore"),
) {
    val context = LocalContext.current
    // remember fixes the starting tab across recompositions, so the prefs read happens once, and a
    // caller-supplied initialTab takes precedence over the stored tab.
    val initialTabIndex = remember { initialTab ?: ExplorePrefs.getLastTab(context) }
    // The factory lambda runs only when no CatalogViewModel exists yet for this owner, so
    // initialTabIndex seeds only the first creation and never resets an existing instance.
    val viewModel: CatalogViewModel = viewModel { CatalogViewModel(initialTabIndex) }
    val uiState by viewModel.uiState.collectAsState()
    val gridState = rememberLazyGridState()

    val allLabel = stringResource(R.string.sort_all)
    val popularLabel = stringResource(R.string.sort_popular)
    val ratingLabel = stringResource(R.string.sort_rating)
    val recentLabel = stringResource(R.string.sort_recent)
    val azLabel = stringResource(R.string.sort_az)
    val zaLabel = stringResource(R.string.sort_za)
    // selectedTabIndex from the view model indexes into this list, so the order here decides which
    // label each tab index shows.
    val sortOptions = listOf(allLabel, popularLabel, ratingLabel, recentLabel, azLabel, zaLabel)
    // The list runs from the current calendar year down to 1940 inclusive, so a current year Y
    // gives Y - 1939 entries. Because of remember it is computed once and does not change while
    // the screen stays composed.
    val years = remember {
        val current = Calendar.getInstance().get(Calendar.YEAR)
        (current downTo 1940).toList()
    }
    // The mapping is redone only when the genres list in the state changes.
    val genres = remember(uiState.genres) { uiState.genres.map { genre -> FilterOption(genre.id, genre.name) } }

    // This runs on first composition and on every tab change. Saving is skipped when the caller
    // pinned a tab, so a forced tab never overwrites the user's stored choice.
    LaunchedEffect(uiState.selectedTabIndex) {
        if (initialTab == null) {
            ExplorePrefs.saveLastTab(context, uiState.selectedTabIndex)
        }
    }

    // Keyed on Unit, the collector starts once and lives as long as the screen is composed. It
    // checks against the routeFilters value captured when it was launched.
    LaunchedEffect(Unit) {
        RouteEvents.flow.collect { route ->
            if (routeFilters.contains(route)) {
                viewModel.refresh()
            }
        }
    }

    // snapshotFlow emits only when the first visible index changes. Index 0 is always the header
    // item, so subtracting one gives a position in the content list: header gives -1, the first
    // card gives 0, and an empty layout gives null.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.firstOrNull()?.index }
            .collect { firstVisible -> viewModel.onItemVisible(firstVisible?.minus(1)) }
    }

    // rememberSaveable keeps the mode across configuration changes, so the store is read only on
    // first composition.
    var viewMode by rememberSaveable { mutableStateOf(ViewModeStore.loadViewMode(context)) }

    Column(modifier = Modifier.fillMaxSize().background(ScreenBackground)) {
        val exploreTitle = stringResource(R.string.explore_title)
        AppTopBar(
            title = exploreTitle,
            onSearchClick = onSearchClick,
            onProfileClick = onProfileClick,
            showActions = showFooter,
        )
        // The full-screen loader and error appear only while the list is empty, so a reload or a
        // failed page keeps the cards already shown.
        ExploreGrid(
            viewMode = viewMode,
            items = uiState.items,
            isLoading = uiState.isLoading && uiState.items.isEmpty(),
            error = if (uiState.items.isEmpty()) uiState.error else null,
            isLoadingMore = uiState.isLoadingMore,
            hasMore = uiState.hasMore,
            bottomPadding = bottomPadding,
            gridState = gridState,
            onContentClick = onContentClick,
            onLoadMore = viewModel::loadMore,
            onRetry = viewModel::retry,
            // Offered only while a genre or year filter is active.
            onClearFilters = if (uiState.selectedGenreId == null && uiState.selectedYear == null) {
                null
            } else {
                {
                    // These two calls clear the genre and the year filters.
                    viewModel.selectGenre(null)
                    viewModel.selectYear(null)
                }
            },
        ) {
            // The filter bar is passed as the header slot of ExploreGrid. A picked genre option is
            // mapped back to the genre object by id, and a null option or an unknown id selects
            // null, which clears the genre. The view-mode toggle flips the mode and then saves the
            // value it just assigned.
            ExploreFilterBarContainer(
                tabs = sortOptions,
                selectedTab = uiState.selectedTabIndex,
                onTabClick = viewModel::selectTab,
                selectedGenreId = uiState.selectedGenreId,
                selectedGenreName = uiState.selectedGenreName,
                genres = genres,
                onGenreSelected = { option ->
                    viewModel.selectGenre(uiState.genres.firstOrNull { it.id == option?.id })
                },
                selectedYear = uiState.selectedYear,
                years = years,
                onYearSelected = viewModel::selectYear,
                sort = uiState.sort,
                onSortSelected = viewModel::selectSort,
                actions = {
                    ViewModeToggle(
                        isGrid = viewMode == ViewMode.GRID,
                        onToggle = {
                            viewMode = if (viewMode == ViewMode.GRID) ViewMode.FICHA else ViewMode.GRID
                            ViewModeStore.saveViewMode(context, viewMode)
                        },
                    )
                },
            )
        }
    }
}

/**
 * Renders the header first, then exactly one body, checked in order: skeletons while loading, then
 * the error, then the empty state, then the cards followed by an optional load-more item.
 */
@Composable
private fun ExploreGrid(
    viewMode: ViewMode,
    items: List<ExploreItem>,
    isLoading: Boolean,
    error: String?,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    bottomPadding: Dp,
    gridState: LazyGridState,
    onContentClick: (type: String, id: String) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onClearFilters: (() -> Unit)?,
    headerContent: @Composable () -> Unit,
) {
    // Grid mode uses the column setup from rememberPosterGridCells, while ficha mode uses a single
    // column with no vertical gap between rows.
    val showGrid = viewMode == ViewMode.GRID
    ContentSurface {
        // The bottom inset is the caller's bottomPadding plus 16dp, so the default of 80dp gives
        // 96dp.
        LazyVerticalGrid(
            columns = if (showGrid) rememberPosterGridCells() else GridCells.Fixed(1),
            state = gridState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = bottomPadding + 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(if (showGrid) 14.dp else 0.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The header is always item 0 and spans a full row, which the minus-one offset in
            // ExploreScreen relies on. bleedHorizontally(16.dp) cancels the grid's 16dp start and
            // end padding so the filter bar reaches both edges.
            item(key = "explore-header", span = { GridItemSpan(maxLineSpan) }) {
                Column(modifier = Modifier.bleedHorizontally(16.dp)) {
                    headerContent()
                }
            }
            when {
                isLoading -> {
                    if (showGrid) {
                        // Nine skeletons fill the poster grid and six fill the list. The keys can
                        // share a prefix because only one of the two branches runs.
                        items(9, key = { index -> "explore-skeleton-$index" }) {
                            SkeletonItem()
                        }
                    } else {
                        items(6, key = { index -> "explore-skeleton-$index" }) {
                            SkeletonItem()
                        }
                    }
                }
                // This branch is reached only when not loading, so an error never replaces the
                // skeletons.
                error != null -> {
                    item(key = "explore-error", span = { GridItemSpan(maxLineSpan) }) {
                        // The fixed 380dp height gives the error state room inside a lazy row,
                        // whose height would otherwise be unbounded.
                        Box(modifier = Modifier.fillMaxWidth().height(380.dp)) {
                            ErrorState(
                                title = stringResource(R.string.explore_error_title),
                                message = error,
                                actionLabel = stringResource(R.string.retry),
                                onAction = onRetry,
                            )
                        }
                    }
                }
                // When onClearFilters is null, both the action label and the action are dropped,
                // so the empty state shows no button.
                items.isEmpty() -> {
                    item(key = "explore-empty", span = { GridItemSpan(maxLineSpan) }) {
                        EmptyState(
                            icon = StrokeIcons.EmptyResults,
                            title = stringResource(R.string.explore_empty_title),
                            message = stringResource(R.string.explore_empty_message),
                            tone = StateTone.Neutral,
                            actionLabel = if (onClearFilters != null) stringResource(R.string.clear_filters) else null,
                            onAction = onClearFilters,
                            compact = false,
                        )
                    }
                }
                else -> {
                    // Drops later items whose key was already seen, so the grid keys stay unique.
                    val uniqueItems = if (items.size >= 2) {
                        // HashSet.add returns false for a key already present, so the first
                        // occurrence wins: keys a, b, a give a filtered list of a, b.
                        val seenKeys = HashSet<String>(items.size * 2)
                        val filtered = ArrayList<ExploreItem>(items.size)
                        var hasDuplicates = false
                        for (item in items) {
                            if (!seenKeys.add(item.key)) {
                                hasDuplicates = true
                                continue
                            }
                            filtered.add(item)
                        }
                        // When no duplicates were found, the original list is passed on instead of
                        // the copy. Lists shorter than two cannot hold duplicates, so they skip
                        // the scan.
                        if (hasDuplicates) filtered else items
                    } else {
                        items
                    }
                    // Lazy grids reject duplicate keys, which is why this uses the deduplicated
                    // list.
                    items(
                        items = uniqueItems,
                        key = { item -> item.key },
                    ) { content ->
                        if (showGrid) {
                            // The freshness badge is drawn at the bottom centre only when the item
                            // has freshness. contentKey is built with true exactly when type is
                            // "movie".
                            ExploreGridPoster(
                                title = content.title,
                                imageUrl = content.posterUrl,
                                category = content.category,
                                subtitle = content.subtitle,
                                onClick = { onContentClick(content.type, content.id) },
                                accentColor = categoryColor(content.category),
                                sourceName = content.sourceName,
                                overlay = {
                                    val freshness = content.freshness
                                    if (freshness != null) {
                                        FreshnessBadge(freshness, Modifier.align(Alignment.BottomCenter))
                                    }
                                },
                                ratingLabel = formatRating(null, content.rating),
                                contentKey = ContentKey(content.type == "movie", content.id),
                            )
                        } else {
                            // The list row receives more fields than the poster, including year,
                            // overview, season count and genre label.
                            ExploreFichaRow(
                                title = content.title,
                                imageUrl = content.posterUrl,
                                category = content.category,
                                subtitle = content.subtitle,
                                onClick = { onContentClick(content.type, content.id) },
                                accentColor = categoryColor(content.category),
                                sourceName = content.sourceName,
                                freshness = content.freshness,
                                rating = content.rating,
                                year = content.year,
                                overview = content.overview,
                                seasonCount = content.seasonCount,
                                highlighted = content.highlighted,
                                genresLabel = content.genresLabel,
                            )
                        }
                    }
                    // The button is added only while more pages exist, as the last full-width item
                    // after the cards.
                    if (hasMore) {
                        item(key = "explore-more", span = { GridItemSpan(maxLineSpan) }) {
                            LoadMoreButton(isLoadingMore = isLoadingMore, onLoadMore = onLoadMore)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadMoreButton(isLoadingMore: Boolean, onLoadMore: () -> Unit) {
    // The button is disabled while a page is loading, so repeated taps don't call onLoadMore
    // again.
    TextButton(
        onClick = onLoadMore,
        enabled = !isLoadingMore,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
    ) {
        // While loading, an 18dp spinner and an 8dp gap appear before the label.
        if (isLoadingMore) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = ButtonOnPrimaryDark)
            Spacer(modifier = Modifier.size(8.dp))
        }
        Text(text = stringResource(R.string.load_more), color = ButtonOnPrimaryDark)
    }
}

// Widens the content by the given padding on each side so it spans past the grid's horizontal content padding.
private fun Modifier.bleedHorizontally(padding: Dp): Modifier =
    layout { measurable, constraints ->
        val extra = (padding * 2).roundToPx()
        // For example, with maxWidth 300px and density 2, extra is 32dp or 64px. The child is
        // measured at exactly 364px but reports 300px and is placed at -32, so 32px overflow on
        // each side.
        val placeable = measurable.measure(
            constraints.copy(
                minWidth = constraints.maxWidth + extra,
                maxWidth = constraints.maxWidth + extra,
            ),
        )
        layout(placeable.width - extra, placeable.height) {
            placeable.place(-extra / 2, 0)
        }
    }
