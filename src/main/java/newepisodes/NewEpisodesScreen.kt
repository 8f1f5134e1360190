/*
 * Shows a paged feed of series with new episodes, driven by the state that NewEpisodesViewModel
 * exposes. The screen collects that state, calls refresh on each resume, scrolls back to the top
 * when the scope changes, and asks for more items as the user nears the end of the list. The two
 * scope chips call selectScope, and the body shows exactly one of these: a sign-in prompt, a
 * skeleton, an error, an empty message or the list. Tapping an item stores its season and episode
 * in FocusCache before navigating with the resolved series id.
 */
package newepisodes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.miritro.app.models.Series
import components.AppEmptyState
import components.AppErrorState
import components.ListSkeleton
import components.NewEpisodeListItem
import components.PressableScale
import app.ui.components.StatusTone
import app.content.FocusCache
import content.resolveSeriesId
import app.icons.StrokeIcons
import res.R
import theme.accentColor
import theme.backgroundColor
import theme.primaryTextColor
import theme.secondaryTextColor
import theme.surfaceColor

/**
 * bottomPadding is added to the list's bottom content padding and passed to the skeleton. onSignIn
 * is optional, and when it is null the sign-in prompt gets no action label.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun NewEpisodesScreen(
    onBack: () -> Unit,
    onSeriesClick: (String) -> Unit,
    bottomPadding: Dp = 0.dp,
    onSignIn: (() -> Unit)? = null,
    viewModel: NewEpisodesViewModel = viewModel(),
) {
    // Every branch below reads this one delegated snapshot, so each new emission from the view
    // model recomposes the whole screen.
    val state by viewModel.state.collectAsState()
    // These strings are resolved in composable scope because buildSubtitle is a plain extension
    // function and must receive the format string as an argument.
    val freshLabel = stringResource(R.string.new_episodes_fresh_label)
    val newCountFormat = stringResource(R.string.new_episodes_count_format)
    val listState = rememberLazyListState()

    // Refresh the feed whenever the screen resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the owner, so a new owner gets a fresh observer and the old one is
    // removed. An observer added while the owner is already resumed receives a catch-up ON_RESUME,
    // so refresh also runs on first composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops the lifecycle from holding on to the view model
        // after the screen leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Jump back to the top when the scope changes.
    LaunchedEffect(state.scope) {
        // This also runs on first composition. Because it is keyed only on scope, a refresh within
        // the same scope keeps the current scroll position.
        listState.scrollToItem(0)
    }

    // Ask for the next page once one of the last three items becomes visible.
    LaunchedEffect(listState, state.items.size) {
        // The effect restarts whenever the item count changes, so the threshold always uses the
        // current size. snapshotFlow emits only when the last visible index changes. For example,
        // with 20 items the threshold is 17, so loadMore runs once index 17 or higher is visible.
        // With fewer than 3 items the threshold is negative, so any visible index triggers it.
        // While the list is empty the LazyColumn is not shown, the index is null and nothing is
        // requested.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { index ->
                if (index != null && index >= state.items.size - 3) {
                    viewModel.loadMore()
                }
            }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            stringResource(R.string.new_episodes_title),
                            color = primaryTextColor,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 26.sp,
                        )
                        // The subtitle follows the selected scope, as the empty-state message
                        // further down does.
                        Text(
                            stringResource(
                                if (state.scope == ContentScope.Favorites) R.string.new_episodes_subtitle_favorites
                                else R.string.new_episodes_subtitle_all
                            ),
                            color = secondaryTextColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 17.sp,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(StrokeIcons.ArrowLeft, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor),
            )
        },
        containerColor = backgroundColor,
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize()
                .padding(paddingValues)
                .background(backgroundColor),
        ) {
            // Scope chips (All / Favorites)
            Row(
                modifier = Modifier.fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selecting a chip changes state.scope through the view model, and that restarts
                // the scroll-to-top effect above.
                ScopeChip(
                    label = stringResource(R.string.new_episodes_scope_all),
                    selected = state.scope == ContentScope.All,
                    onClick = { viewModel.selectScope(ContentScope.All) },
                )
                ScopeChip(
                    label = stringResource(R.string.new_episodes_scope_favorites),
                    selected = state.scope == ContentScope.Favorites,
                    onClick = { viewModel.selectScope(ContentScope.Favorites) },
                )
            }

            // weight(1f) gives the content area all the height left below the chip row.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The order of the branches matters. The sign-in prompt wins even if items are
                // present. The skeleton shows only when there is nothing to display. An error
                // replaces content only when the list is empty, so a failed refresh over existing
                // items leaves the list visible.
                when {
                    state.requiresSignIn -> {
                        // The label and the callback are both null when onSignIn is null, so the
                        // prompt is shown without an action.
                        AppEmptyState(
                            icon = StrokeIcons.Account,
                            title = stringResource(R.string.new_episodes_sign_in_title),
                            message = stringResource(R.string.new_episodes_sign_in_message),
                            actionLabel = if (onSignIn != null) stringResource(R.string.new_episodes_sign_in_action) else null,
                            onAction = onSignIn,
                            tone = StatusTone.Account,
                        )
                    }
                    state.isLoading && state.items.isEmpty() -> {
                        ListSkeleton(bottomPadding)
                    }
                    // The elvis is needed because state is a delegated local, so the null check
                    // above cannot smart-cast state.error.
                    state.items.isEmpty() && state.error != null -> {
                        AppErrorState(
                            title = stringResource(R.string.new_episodes_error_title),
                            message = state.error ?: "",
                            retryLabel = stringResource(R.string.retry),
                            onRetry = { viewModel.retry() },
                        )
                    }
                    state.items.isEmpty() -> {
                        AppEmptyState(
                            icon = StrokeIcons.Empty,
                            title = stringResource(R.string.new_episodes_empty_title),
                            message = stringResource(
                                if (state.scope == ContentScope.Favorites) R.string.new_episodes_empty_favorites
                                else R.string.new_episodes_empty_all
                            ),
                            tone = StatusTone.Neutral,
                        )
                    }
                    else -> {
                        // The bottom padding clears the caller's bottomPadding plus 20dp. For
                        // example, a 56dp bottomPadding gives 76dp.
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(
                                start = 12.dp, top = 8.dp, end = 12.dp,
                                bottom = bottomPadding + 20.dp,
                            ),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Keys must be unique within the list, and they keep each row's
                            // identity when items are refreshed or appended. A missing or blank
                            // freshness label falls back to the generic freshLabel. The FocusCache
                            // entry is written under the same resolved id that is passed to
                            // onSeriesClick, before navigation happens.
                            items(
                                items = state.items,
                                key = { it.id }
                            ) { series ->
                                NewEpisodeListItem(
                                    title = series.displayTitle(),
                                    imageUrl = series.newEpisodeImage(),
                                    badge = series.episodeTag(),
                                    detail = series.freshness?.label?.takeIf { it.isNotBlank() }
                                        ?: freshLabel,
                                    subtitle = series.buildSubtitle(newCountFormat),
                                    modifier = Modifier.fillMaxWidth(),
                                    onClick = {
                                        // Remember which episode this item leads to.
                                        FocusCache.put(
                                            contentKey = series.resolveSeriesId(),
                                            season = series.seasonNumber,
                                            episode = series.episodeNumber,
                                        )
                                        onSeriesClick(series.resolveSeriesId())
                                    },
                                )
                            }
                            // The footer is one extra item at index items.size, which is always
                            // past the size-minus-three threshold. Once it scrolls into view it
                            // triggers loadMore on its own.
                            if (state.hasMore) {
                                item {
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(18.dp),
                                            strokeWidth = 2.dp,
                                            color = accentColor,
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            "Loading more…",
                                            color = secondaryTextColor,
                                            fontSize = 12.sp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a single pill-shaped chip. RoundedCornerShape(50) is a percentage, so at 36dp height the
 * ends are fully round. A selected chip fills with the accent colour and uses white semibold text.
 * An unselected chip uses the surface colour with a faint white border.
 */
@Composable
private fun ScopeChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    PressableScale(onClick) {
        Box(
            modifier = Modifier.height(36.dp)
                .background(if (selected) accentColor else surfaceColor, RoundedCornerShape(50))
                .border(
                    1.dp,
                    if (selected) accentColor else Color.White.copy(alpha = 0.07f),
                    RoundedCornerShape(50),
                )
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                color = if (selected) Color.White else primaryTextColor,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

/** Recency and, for more than one new episode, the formatted count, joined with a middle dot. */
private fun Series.buildSubtitle(newCountFormat: String): String? {
    // The added recency takes priority, and the new-episode recency is used only when it is null.
    val recency = addedRecency() ?: newEpisodeRecency()
    // A count of 1 or less, or a null count, adds nothing. For example, recency "2h", newCount 3
    // and the format "%d new" give "2h · 3 new". String.format uses the default locale.
    val episodeCount = newCount?.toInt()
        ?.takeIf { it > 1 }
        ?.let { String.format(newCountFormat, it) }
    val raw = listOfNotNull(recency, episodeCount).joinToString(" · ")
    // When neither part exists, joinToString returns "" and this returns null. A lone blank
    // recency also collapses to null.
    return raw.ifBlank { null }
}
