/*
 * Shows the signed-in user's favorite titles together with their saved shot series, in a grid or a
 * list, with type filter chips and a sort menu. FavoritesScreen keeps all screen state in
 * remembered Compose state. loadFavorites fills that state from SessionManager, ApiClient and
 * FavoritesRepository, and the repository's cached flow and FavoritesEvents changes feed it again
 * later. Each favorite's type comes first from typeOverrides, which resolveSeriesTypes builds from
 * fetched series keywords, and otherwise from detectContentType over the item's own type fields.
 * getFavoriteKey is the one identity used to dedupe, key lazy items, look up overrides and remove
 * entries, so all these steps agree on which items are the same.
 */
package app.torsato

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.R
import app.auth2.ApiClient
import app.auth2.SessionManager
import com.miritro.app.data.FavoritesRepository
import com.miritro.app.events.FavoritesEvents
import com.miritro.app.models.FavoriteItem
import com.miritro.app.models.TorsaTo
import com.miritro.app.ui.components.CategoryChip
import com.miritro.app.ui.components.ErrorState
import com.miritro.app.ui.components.LayoutToggle
import com.miritro.app.ui.components.LoadingState
import com.miritro.app.ui.components.PosterCard
import app.ui.components.ScreenHeader
import com.miritro.app.ui.components.SortMenu
import com.miritro.app.ui.components.StateMessage
import com.miritro.app.ui.components.StateTone
import com.miritro.app.ui.components.formatRating
import com.miritro.app.ui.components.rememberPosterGridCells
import com.miritro.app.ui.icons.AppIcons
import com.miritro.app.ui.icons.StateIcons
import com.miritro.app.ui.model.PosterMediaRef
import com.miritro.app.ui.theme.AppColors
import com.miritro.app.utils.resolveContentType
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Horizontal content padding of both lazy layouts. bleedHorizontally gets the same value so the
 * header cancels exactly this inset. It is separate from the edgePadding parameter, which only
 * adds to the bottom padding and is handed to LoadingState.
 */
private val EdgePadding = 14.dp

/**
 * Renders the favorites screen and owns its loading, filtering, sorting and removal logic.
 * onContentClick receives the item and its resolved type, so callers never redo type detection.
 * edgePadding defaults to 80.dp and is added below the last row so the content can scroll clear of
 * the bottom edge.
 */
@Composable
fun FavoritesScreen(
    onContentClick: (FavoriteItem, FavoriteContentType) -> Unit,
    onTorsaToClick: (TorsaTo) -> Unit = {},
    onProfileClick: () -> Unit,
    onSearchClick: () -> Unit,
    edgePadding: Dp = 80.dp
) {
    // Favorites as last loaded or cached. uniqueFavorites and the filter derive the displayed list
    // from this.
    var favorites by remember { mutableStateOf<List<FavoriteItem>>(emptyList()) }
    // Saved shot series. They are shown only under the All and Shots filters, and they are counted
    // in totalCount.
    var savedTorsaTo by remember { mutableStateOf<List<TorsaTo>>(emptyList()) }
    var filter by remember { mutableStateOf(FavoriteFilter.All) }
    var isGrid by remember { mutableStateOf(true) }
    // Holds the sort key chosen in SortMenu, not a text query. "title", "year" and "popular" each
    // pick a sort, and anything else, including null, keeps server order.
    var searchQuery by remember { mutableStateOf<String?>(null) }
    // Maps a favorite key to a type found from series keywords. An entry here wins over local
    // detection in resolveFavoriteType.
    var typeOverrides by remember { mutableStateOf<Map<String, FavoriteContentType>>(emptyMap()) }
    // Starts true so the first frame shows the spinner instead of a brief empty state.
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Refreshes shots and favorites in a coroutine of the screen's scope. It is called on start,
    // on every FavoritesEvents change and from the retry button, and each call launches a new
    // coroutine.
    fun loadFavorites() {
        scope.launch {
            // Shows the spinner only when nothing is on screen yet. With favorites already
            // present, the refresh happens behind the current content.
            loading = favorites.isEmpty()
            errorMessage = null
            // Cleared so stale overrides are not applied to a new list. They are recomputed after
            // a successful fetch at the end.
            typeOverrides = emptyMap()

            // Logged-out users get no shots request, and the list is emptied so shots from an
            // earlier session do not stay on screen.
            if (!SessionManager.isLoggedIn()) {
                savedTorsaTo = emptyList()
            } else {
                runCatching {
                    val res = ApiClient.apiService.getSavedTorsaTo(pageSize = 50)
                    // A body whose success flag is false counts as empty, while a missing success
                    // flag still passes. With no body at all, orEmpty below yields an empty list.
                    if (res.isSuccessful && res.body()?.success != false) {
                        res.body()?.data?.series.orEmpty()
                    } else {
                        emptyList()
                    }
                }.onSuccess { list ->
                    savedTorsaTo = list.distinctBy { it.id }
                }.onFailure {
                    // Any exception, from the network or from parsing, leaves the shot section
                    // empty rather than failing the whole load.
                    savedTorsaTo = emptyList()
                }
            }

            // Favorites are fetched only after the shots step finishes, so the empty check below
            // sees the refreshed shot list.
            val result = FavoritesRepository.getFavorites()
            if (!result.success) {
                // The error screen appears only when there is nothing else to show. Otherwise the
                // previous favorites stay and the failure is not surfaced. savedTorsaTo is
                // already refreshed at this point, so the check uses the new shot list.
                if (favorites.isEmpty() && savedTorsaTo.isEmpty()) {
                    errorMessage = result.error
                    loading = false
                } else {
                    loading = false
                }
            } else {
                // A null data payload on success becomes an empty list. That leads to the global
                // empty state rather than an error.
                val list = result.data.orEmpty()
                favorites = list
                loading = false
                // Runs after loading is already false, so cards first show locally detected types
                // and switch once the keyword lookups return. The call suspends until every batch
                // finishes.
                typeOverrides = resolveSeriesTypes(list)
            }
        }
    }

    // Runs once when the screen enters composition. Both coroutines are cancelled when it leaves.
    LaunchedEffect(Unit) {
        // The collection runs in a child coroutine so it does not block the loadFavorites call
        // below.
        launch {
            FavoritesRepository.cachedFavorites.collect { cached ->
                if (cached.isNotEmpty()) {
                    favorites = cached
                    loading = false
                    // Cached data clears an earlier error so the list replaces the error screen.
                    errorMessage = null
                    typeOverrides = resolveSeriesTypes(cached)
                }
            }
        }
        loadFavorites()
    }

    // recarrega quando os favoritos mudam em outra tela
    LaunchedEffect(Unit) {
        // Each emission starts a full reload through loadFavorites, shots included, without
        // waiting for an earlier reload to finish.
        FavoritesEvents.changes.collect { loadFavorites() }
    }

    Column(modifier = Modifier.fillMaxSize().background(AppColors.Background)) {

        ScreenHeader(
            title = stringResource(R.string.favorites_title),
            onSearchClick = onSearchClick,
            onProfileClick = onProfileClick,
            subtitle = stringResource(R.string.favorites_subtitle)
        )

        // Branch order decides the screen: logged out first, then the spinner, then the error,
        // then content. A logged-out user therefore never sees the error screen.
        if (!SessionManager.isLoggedIn()) {
            FavoriteAccessState(onSearchClick)
        } else if (loading) {
            LoadingState(edgePadding)
        } else if (errorMessage != null) {
            ErrorState(
                stringResource(R.string.favorites_error_title),
                errorMessage ?: stringResource(R.string.favorites_error_message),
                stringResource(R.string.action_retry),
                { loadFavorites() }
            )
        } else {
            // Drops favorites with no usable id and any repeated keys. It is recomputed only when
            // the favorites list instance changes.
            val unique = remember(favorites) { uniqueFavorites(favorites) }
            // Per-type counts over the unique favorites decide which filter chips appear. For
            // example, two movies and one anime give {Movie=2, Anime=1}.
            val counts = remember(unique, typeOverrides) {
                unique.groupingBy { resolveFavoriteType(it, typeOverrides) }.eachCount()
            }
            // Counts unfiltered items, so it reaches zero only when there are neither favorites
            // nor shots. It decides the global empty state and whether the sort and layout
            // controls show.
            val totalCount = unique.size + savedTorsaTo.size

            // Filters first, then sorts. It is recalculated when any of the four keys changes.
            val displayed = remember(unique, typeOverrides, filter, searchQuery) {
                val list = when (filter) {
                    FavoriteFilter.All -> unique
                    // Shots are not FavoriteItems. Under this filter the layouts render
                    // savedTorsaTo directly and ignore displayed.
                    FavoriteFilter.Shots -> emptyList()
                    else -> unique.filter { resolveFavoriteType(it, typeOverrides) == filter.contentType }
                }
                // The sorts are stable, so ties keep server order. For example, years "2019-05-01"
                // and "2021" become 2019 and 2021, so 2021 comes first. A missing or unparsable
                // year counts as 0 and goes last, and a missing rating counts as 0.0.
                when (searchQuery) {
                    "title" -> list.sortedBy { it.title.orEmpty().lowercase() }
                    "year" -> list.sortedByDescending { it.year?.take(4)?.toIntOrNull() ?: 0 }
                    "popular" -> list.sortedByDescending { it.voteAverage ?: 0.0 }
                    else -> list
                }
            }

            // The same header lambda is the first item in both layouts, so the filter and sort
            // controls scroll with the content.
            val header: @Composable () -> Unit = {
                Column(modifier = Modifier.bleedHorizontally(EdgePadding)) {
                    FavoritesControlsRow(
                        filter = filter,
                        counts = counts,
                        shotsCount = savedTorsaTo.size,
                        onFilterSelected = { filter = it },
                        searchQuery = searchQuery,
                        onSearchChanged = { searchQuery = it },
                        isGrid = isGrid,
                        showActions = totalCount > 0,
                        onToggleLayout = { isGrid = it }
                    )
                }
            }

            // Both branches below handle the same cases in the same order. A change to one branch
            // usually needs the same change in the other.
            if (isGrid) {
                LazyVerticalGrid(
                    columns = rememberPosterGridCells(),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = EdgePadding,
                        end = EdgePadding,
                        bottom = 18.dp + edgePadding
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The fixed key keeps the header's item identity stable. maxLineSpan stretches
                    // it across every column.
                    item(key = "favorites-header", span = { GridItemSpan(maxLineSpan) }) { header() }
                    // Nothing at all is saved, so the screen shows the invitation to search,
                    // whatever filter is selected.
                    if (totalCount == 0) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            FavoriteEmptyState(
                                title = stringResource(R.string.favorites_empty_title),
                                subtitle = stringResource(R.string.favorites_empty_subtitle),
                                actionLabel = stringResource(R.string.favorites_empty_action),
                                onAction = onSearchClick
                            )
                        }
                    } else if (filter == FavoriteFilter.Shots) {
                        // The Shots filter is selected while the list is empty, for example after
                        // removing the last shot. The action returns to All.
                        if (savedTorsaTo.isEmpty()) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                FavoriteEmptyState(
                                    title = emptyTitleFor(filter),
                                    subtitle = stringResource(R.string.favorites_filter_empty_subtitle),
                                    actionLabel = stringResource(R.string.action_show_all),
                                    onAction = { filter = FavoriteFilter.All },
                                    neutral = true
                                )
                            }
                        } else {
                            // Keys prefixed "shot-series-" cannot collide with favorite keys,
                            // which start with the content type.
                            items(savedTorsaTo, key = { "shot-series-${it.id}" }) { series ->
                                SavedTorsaToCard(
                                    series = series,
                                    onClick = { onTorsaToClick(series) },
                                    onRemove = {
                                        scope.launch {
                                            // The local list is trimmed only when the repository
                                            // reports success. On false the card stays and no
                                            // message is shown.
                                            if (FavoritesRepository.removeSavedTorsaTo(series.id)) {
                                                savedTorsaTo = savedTorsaTo.filterNot { it.id == series.id }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    } else if (displayed.isEmpty() && (filter != FavoriteFilter.All || savedTorsaTo.isEmpty())) {
                        // Reached when the filtered list is empty and either a specific type is
                        // selected or there are no shots. Under All with shots but no favorites,
                        // the else branch runs instead and lists only the shots.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            FavoriteEmptyState(
                                title = emptyTitleFor(filter),
                                subtitle = stringResource(R.string.favorites_filter_empty_subtitle),
                                actionLabel = stringResource(R.string.action_show_all),
                                onAction = { filter = FavoriteFilter.All },
                                neutral = true
                            )
                        }
                    } else {
                        // Under All the shots come first, followed by the favorites in the chosen
                        // sort. Other type filters show favorites only.
                        if (filter == FavoriteFilter.All) {
                            items(savedTorsaTo, key = { "shot-series-${it.id}" }) { series ->
                                SavedTorsaToCard(
                                    series = series,
                                    onClick = { onTorsaToClick(series) },
                                    onRemove = {
                                        scope.launch {
                                            if (FavoritesRepository.removeSavedTorsaTo(series.id)) {
                                                savedTorsaTo = savedTorsaTo.filterNot { it.id == series.id }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                        // Item keys come from getFavoriteKey. uniqueFavorites has already removed
                        // duplicate keys, which lazy layouts would reject.
                        items(displayed, key = { getFavoriteKey(it) }) { item ->
                            FavoriteCard(
                                item = item,
                                typeOverrides = typeOverrides,
                                onClick = { onContentClick(item, resolveFavoriteType(item, typeOverrides)) },
                                onRemove = {
                                    scope.launch {
                                        // Removing by key drops every favorite that shares the key
                                        // from the local list. On failure errorMessage is set,
                                        // which swaps the content for the error screen on the next
                                        // composition.
                                        val result = FavoritesRepository.removeFavorite(item)
                                        if (result.success) {
                                            favorites = favorites.filterNot { getFavoriteKey(it) == getFavoriteKey(item) }
                                        } else {
                                            errorMessage = result.error
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            } else {
                // The list layout follows the grid branch case by case, but with row cards and no
                // column spans.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = EdgePadding,
                        end = EdgePadding,
                        bottom = edgePadding + 18.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item(key = "favorites-header") { header() }
                    if (totalCount == 0) {
                        item {
                            FavoriteEmptyState(
                                title = stringResource(R.string.favorites_empty_title),
                                subtitle = stringResource(R.string.favorites_empty_subtitle),
                                actionLabel = stringResource(R.string.favorites_empty_action),
                                onAction = onSearchClick
                            )
                        }
                    } else if (filter == FavoriteFilter.Shots) {
                        if (savedTorsaTo.isEmpty()) {
                            item {
                                FavoriteEmptyState(
                                    title = emptyTitleFor(filter),
                                    subtitle = stringResource(R.string.favorites_filter_empty_subtitle),
                                    actionLabel = stringResource(R.string.action_show_all),
                                    onAction = { filter = FavoriteFilter.All },
                                    neutral = true
                                )
                            }
                        } else {
                            items(savedTorsaTo, key = { "shot-series-${it.id}" }) { series ->
                                SavedTorsaToListCard(
                                    series = series,
                                    onClick = { onTorsaToClick(series) },
                                    onRemove = {
                                        scope.launch {
                                            if (FavoritesRepository.removeSavedTorsaTo(series.id)) {
                                                savedTorsaTo = savedTorsaTo.filterNot { it.id == series.id }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    } else if (displayed.isEmpty() && (filter != FavoriteFilter.All || savedTorsaTo.isEmpty())) {
                        item {
                            FavoriteEmptyState(
                                title = emptyTitleFor(filter),
                                subtitle = stringResource(R.string.favorites_filter_empty_subtitle),
                                actionLabel = stringResource(R.string.action_show_all),
                                onAction = { filter = FavoriteFilter.All },
                                neutral = true
                            )
                        }
                    } else {
                        if (filter == FavoriteFilter.All) {
                            items(savedTorsaTo, key = { "shot-series-${it.id}" }) { series ->
                                SavedTorsaToListCard(
                                    series = series,
                                    onClick = { onTorsaToClick(series) },
                                    onRemove = {
                                        scope.launch {
                                            if (FavoritesRepository.removeSavedTorsaTo(series.id)) {
                                                savedTorsaTo = savedTorsaTo.filterNot { it.id == series.id }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                        // Uses the same removal path as the grid. FavoriteListCard changes only
                        // the row's design.
                        items(displayed, key = { getFavoriteKey(it) }) { item ->
                            FavoriteListCard(
                                item = item,
                                typeOverrides = typeOverrides,
                                onClick = { onContentClick(item, resolveFavoriteType(item, typeOverrides)) },
                                onRemove = {
                                    scope.launch {
                                        val result = FavoritesRepository.removeFavorite(item)
                                        if (result.success) {
                                            favorites = favorites.filterNot { getFavoriteKey(it) == getFavoriteKey(item) }
                                        } else {
                                            errorMessage = result.error
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

// Lets the header span the full width, ignoring the list's horizontal content padding.
private fun Modifier.bleedHorizontally(padding: Dp): Modifier = layout { measurable, constraints ->
    val paddingPx = padding.roundToPx()
    // Widens both width bounds by twice the padding, so the child is measured as if the inset did
    // not exist. For example, with maxWidth 1000px and 14.dp at density 3 (42px), the child can be
    // up to 1084px wide.
    val placeable = measurable.measure(
        constraints.copy(
            minWidth = constraints.minWidth + paddingPx * 2,
            maxWidth = paddingPx * 2 + constraints.maxWidth
        )
    )
    // Reports only the parent's width, so the surrounding layout does not grow. It then shifts the
    // child left by the padding, so in the example above the child extends 42px past each edge.
    layout(constraints.maxWidth, placeable.height) {
        placeable.place(-paddingPx, 0)
    }
}

/**
 * Shows the filter chips in a horizontally scrollable row, followed by the sort menu and the
 * layout toggle when showActions is true.
 */
@Composable
private fun FavoritesControlsRow(
    filter: FavoriteFilter,
    counts: Map<FavoriteContentType, Int>,
    shotsCount: Int,
    onFilterSelected: (FavoriteFilter) -> Unit,
    searchQuery: String?,
    onSearchChanged: (String?) -> Unit,
    isGrid: Boolean,
    showActions: Boolean,
    onToggleLayout: (Boolean) -> Unit
) {
    // Keeps the chips in the enum's declaration order. All is always present, Shots only when
    // shots are saved, and a type only when counts has at least one entry for it.
    val visibleFilters = FavoriteFilter.values().filter { option ->
        val available = when (option) {
            FavoriteFilter.All -> true
            FavoriteFilter.Shots -> shotsCount > 0
            else -> (option.contentType?.let { counts[it] } ?: 0) > 0
        }
        // The selected filter stays visible even with a zero count, so removing its last item does
        // not hide the current chip. For example, counts {Movie=1}, no shots and filter Anime show
        // the All, Movies and Anime chips.
        available || option == filter
    }

    // The outer row keeps the actions at the end. The inner chip row takes the remaining width
    // through weight and scrolls when the chips overflow.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // filtros em scroll horizontal
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            visibleFilters.forEach { f ->
                val selected = filter == f
                FavoriteFilterChip(
                    filter = f,
                    selected = selected,
                    onClick = { onFilterSelected(f) }
                )
            }
        }

        // Hidden when nothing is saved, since there is then nothing to sort or lay out.
        if (showActions) {
            SortMenu(searchQuery, onSearchChanged, compact = true)
            // Passes the flipped value, so each tap switches between grid and list.
            LayoutToggle(isGrid) { onToggleLayout(!isGrid) }
        }
    }
}

@Composable
private fun FavoriteFilterChip(
    filter: FavoriteFilter,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The chip text is the filter's label. The caller decides selection by comparing with the
    // current filter.
    CategoryChip(filter.label, selected, onClick = onClick)
}

/**
 * Poster card for one favorite. It shows the resolved type as a colored badge and a remove button
 * in the top start corner.
 */
@Composable
private fun FavoriteCard(
    item: FavoriteItem,
    typeOverrides: Map<String, FavoriteContentType>,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    val type = resolveFavoriteType(item, typeOverrides)
    // A null or blank title falls back to the localized untitled string. The remove button's
    // description uses the same fallback.
    val title = item.title.orEmpty().ifBlank { stringResource(R.string.favorites_untitled) }
    // mediaRef marks movies by resolveContentType. It uses item.tmdbId as is when present, and
    // otherwise the trimmed tmdb or content id. highlighted is fixed to false.
    PosterCard(
        title = title,
        posterUrl = item.poster,
        badge = type.label,
        subtitle = item.year,
        onClick = onClick,
        badgeColor = type.color,
        ageRating = item.ageRating,
        highlighted = false,
        overlay = {
            FavoriteRemoveButton(
                title = item.title.orEmpty().ifBlank { stringResource(R.string.favorites_untitled) },
                onClick = onRemove,
                modifier = Modifier.align(Alignment.TopStart)
            )
        },
        rating = formatRating(null, item.voteAverage),
        mediaRef = PosterMediaRef(resolveContentType(item) == "movie", item.tmdbId ?: getTmdbIdOrContentId(item))
    )
}

/**
 * Poster card for a saved shot series. For example, a series with 12 episodes gets the badge "12
 * EP", and its category goes in the subtitle slot.
 */
@Composable
private fun SavedTorsaToCard(
    series: TorsaTo,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    // A blank or missing title shows as "Shot", both on the card and in the remove button's
    // description.
    PosterCard(
        title = series.title.orEmpty().ifBlank { "Shot" },
        posterUrl = series.posterUrl,
        badge = "${series.episodesCount} EP",
        subtitle = series.category,
        onClick = onClick,
        badgeColor = AppColors.Accent,
        overlay = {
            FavoriteRemoveButton(
                title = series.title.orEmpty().ifBlank { "Shot" },
                onClick = onRemove,
                modifier = Modifier.align(Alignment.TopStart)
            )
        }
    )
}

/**
 * Row version of FavoriteCard. The type label and color come from the same resolveFavoriteType
 * call, so grid and list agree.
 */
@Composable
private fun FavoriteListCard(
    item: FavoriteItem,
    typeOverrides: Map<String, FavoriteContentType>,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    val type = resolveFavoriteType(item, typeOverrides)
    val title = item.title.orEmpty().ifBlank { stringResource(R.string.favorites_untitled) }
    FavoriteListRow(
        title = title,
        posterUrl = item.poster,
        label = type.label,
        color = type.color,
        year = item.year,
        onClick = onClick,
        onRemove = onRemove
    )
}

/**
 * Row version for a shot series. The category goes through the year slot, so FavoriteListRow hides
 * it when it is blank.
 */
@Composable
private fun SavedTorsaToListCard(
    series: TorsaTo,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    FavoriteListRow(
        title = series.title.orEmpty().ifBlank { "Shot" },
        posterUrl = series.posterUrl,
        label = "${series.episodesCount} EP",
        color = AppColors.Accent,
        year = series.category,
        onClick = onClick,
        onRemove = onRemove
    )
}

/**
 * Shared row layout for favorites and shots. It shows the poster, then the title and label, then
 * the remove button and a chevron, and the whole surface is clickable.
 */
@Composable
private fun FavoriteListRow(
    title: String,
    posterUrl: String?,
    label: String,
    color: Color,
    year: String?,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    // clip comes before clickable, so the ripple follows the rounded corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = AppColors.CardSurface,
        border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.06f))
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 58 by 84 dp poster, cropped to fill. The placeholder background is visible
            // until the image draws, or the whole time if it never loads.
            AsyncImage(
                model = posterUrl,
                contentDescription = title,
                modifier = Modifier
                    .size(58.dp, 84.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(AppColors.ImagePlaceholder),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the leftover width, so the remove button and
            // chevron keep their size on narrow rows.
            Column(modifier = Modifier.weight(1f)) {
                // Long titles wrap to two lines and then end with an ellipsis.
                Text(
                    title,
                    color = AppColors.TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Row(
                    modifier = Modifier.padding(top = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label is drawn as a tinted pill: the background is the badge color at
                    // 14% alpha and the text uses the full color.
                    Text(
                        label,
                        modifier = Modifier
                            .background(color.copy(alpha = 0.14f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 7.dp, vertical = 4.dp),
                        color = color,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black
                    )
                    // Null or blank values are skipped, so no empty text slot takes space.
                    year?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = AppColors.TextSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
            // onPoster false picks the gray circle instead of the translucent black used over
            // images.
            FavoriteRemoveButton(title = title, onClick = onRemove, onPoster = false)
            // Decorative, so it has no content description. Taps go to the row's onClick.
            Icon(
                AppIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = AppColors.TextSecondary
            )
        }
    }
}

/**
 * Remove control shared by cards and rows. It is a 48 dp touch target around a 26 dp circle
 * holding the filled favorite icon.
 */
@Composable
private fun FavoriteRemoveButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onPoster: Boolean = true
) {
    val removeLabel = stringResource(R.string.favorites_remove)
    IconButton(onClick = onClick, modifier = modifier.size(48.dp)) {
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(if (onPoster) Color.Black.copy(alpha = 0.65f) else Color.Gray, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The description joins the localized remove label and the title, so screen readers
            // say which item will be removed.
            Icon(
                AppIcons.FavoriteFilled,
                contentDescription = "$removeLabel: $title",
                modifier = Modifier.size(15.dp),
                tint = AppColors.Accent
            )
        }
    }
}

/**
 * Shown instead of the list when the user is not logged in. Its action is whatever the caller
 * passes, and FavoritesScreen passes onSearchClick.
 */
@Composable
private fun FavoriteAccessState(onAction: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        FavoriteEmptyState(
            title = stringResource(R.string.favorites_login_title),
            subtitle = stringResource(R.string.favorites_login_subtitle),
            actionLabel = stringResource(R.string.favorites_login_action),
            onAction = onAction
        )
    }
}

/**
 * Two styles of the same message. The neutral style uses a secondary action without an icon and
 * serves empty filters. The default style uses a primary action with the search icon.
 */
@Composable
private fun FavoriteEmptyState(
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
    neutral: Boolean = false
) {
    if (neutral) {
        StateMessage(
            icon = StateIcons.Favorites,
            title = title,
            message = subtitle,
            tone = StateTone.Neutral,
            secondaryActionLabel = actionLabel,
            onSecondaryAction = onAction,
            fillMaxSize = false
        )
    } else {
        StateMessage(
            icon = StateIcons.Favorites,
            title = title,
            message = subtitle,
            primaryActionLabel = actionLabel,
            onPrimaryAction = onAction,
            primaryActionIcon = StateIcons.Search,
            fillMaxSize = false
        )
    }
}

/**
 * The titles are fixed Portuguese strings, not resources. The when lists every FavoriteFilter
 * entry with no else, so a new entry must get a title here before the file compiles.
 */
private fun emptyTitleFor(filter: FavoriteFilter): String = when (filter) {
    FavoriteFilter.All -> "Sua lista está esperando"
    FavoriteFilter.Shots -> "Nenhum shot salvo"
    FavoriteFilter.Movies -> "Nenhum filme salvo"
    FavoriteFilter.Series -> "Nenhuma série salva"
    FavoriteFilter.Anime -> "Nenhum anime salvo"
    FavoriteFilter.Dorama -> "Nenhum dorama salvo"
    FavoriteFilter.Novela -> "Nenhuma novela salva"
}

/**
 * Returns the trimmed tmdbId, or the trimmed contentId when tmdbId is null or blank, or null when
 * both are. For example, tmdbId "  " and contentId " abc " give "abc".
 */
private fun getTmdbIdOrContentId(item: FavoriteItem): String? =
    item.tmdbId?.trim()?.ifBlank { null }
        ?: item.contentId?.trim()?.ifBlank { null }

/**
 * Builds the identity key from resolveContentType and the id. For example, a movie with tmdbId
 * "550" gives "movie-550". An item with no id gets a key ending in "-", and uniqueFavorites drops
 * such items before keys are used in the list.
 */
private fun getFavoriteKey(item: FavoriteItem): String = "${resolveContentType(item)}-${getTmdbIdOrContentId(item) ?: ""}"

/**
 * An override found by key wins. Otherwise the type fields are scanned, but a Series result is
 * discarded for items that resolveContentType calls "movie", and those become Movie.
 * detectContentType never returns null, so the final Movie fallback is reached only through that
 * discard.
 */
private fun resolveFavoriteType(
    item: FavoriteItem,
    typeOverrides: Map<String, FavoriteContentType>
): FavoriteContentType =
    typeOverrides[getFavoriteKey(item)]
        ?: detectContentType(item.contentType, item.kind, item.type, item.mediaType)
            .takeUnless { it == FavoriteContentType.Series && resolveContentType(item) == "movie" }
        ?: FavoriteContentType.Movie

/**
 * Joins the non-null values in lowercase and checks substrings in a fixed order, so the first
 * match wins. For example, "anime drama" gives Anime, and text with no known word, including no
 * values at all, gives Series.
 */
private fun detectContentType(vararg values: String?): FavoriteContentType {
    val text = values.filterNotNull().joinToString(" ").lowercase()
    return when {
        text.contains("anime") -> FavoriteContentType.Anime
        // "drama" is a separate check because "dorama" does not contain it as a substring.
        text.contains("dorama") || text.contains("drama") -> FavoriteContentType.Dorama
        text.contains("novela") || text.contains("soap") -> FavoriteContentType.Novela
        // Movie is checked after the series-like genres, so text containing both "movie" and
        // "anime" gives Anime.
        text.contains("movie") || text.contains("filme") -> FavoriteContentType.Movie
        else -> FavoriteContentType.Series
    }
}

// Series are looked up in batches of 6 to refine their type (anime, dorama, novela).
private suspend fun resolveSeriesTypes(favorites: List<FavoriteItem>): Map<String, FavoriteContentType> = coroutineScope {
    // An insertion-ordered map from favorite key to type. A later result for the same key replaces
    // an earlier one.
    val resolved = LinkedHashMap<String, FavoriteContentType>()
    // Only series with a usable id are looked up. Each batch's requests run concurrently, and
    // awaitAll waits for the whole batch before the next one starts, so at most 6 requests are in
    // flight.
    favorites
        .filter { resolveContentType(it) == "series" && getTmdbIdOrContentId(it) != null }
        .chunked(6)
        .forEach { batch ->
            batch.map { item ->
                async {
                    // A null result is dropped by filterNotNull, so that item keeps its local
                    // detection. Returned keywords go through the same detectContentType rules.
                    FavoritesRepository.fetchSeriesKeywords(item)
                        ?.let { keywords -> getFavoriteKey(item) to detectContentType(*keywords.toTypedArray()) }
                }
            }
                .awaitAll()
                .filterNotNull()
                .forEach { (key, type) -> resolved[key] = type }
        }
    // Returned only after every batch completes. An exception in any request propagates out of
    // coroutineScope to the caller.
    resolved
}

/**
 * Keeps only items with a tmdb or content id, and only the first item per key, in their original
 * order. For example, the same movie saved twice appears once.
 */
private fun uniqueFavorites(items: List<FavoriteItem>): List<FavoriteItem> =
    items
        .filter { getTmdbIdOrContentId(it) != null }
        .distinctBy { getFavoriteKey(it) }
