/*
 * Shows a catalog of short series as a three-column grid built from the view model's state flow,
 * with a row of category chips that filters the list and a load-more button for paging. The screen
 * collects state, starts the view model once, and reports the first visible grid index while the
 * user scrolls. SeriesGrid and SeriesGridCard hold no state and only turn data and callbacks into
 * UI. The loading, error and empty placeholders appear only while the series list is empty, so
 * once items exist, later loading or error flags leave the grid on screen.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.miritro.app.models.TorsaTo
import components.AppEmptyState
import components.AppErrorState
import app.ui.components.MiritroHeader
import components.ShotSeriesGridLoadingState
import app.ui.components.StatusTone
import app.icons.StrokeIcons
import images.AsyncPoster
import resources.R
import app.theme.MiritroPalette

@Composable
fun TorsaToCatalogScreen(
    onSeriesClick: (String) -> Unit,
    onBackClick: () -> Unit = {},
    onActionClick: () -> Unit = {},
    width: Dp = 80.dp,
    viewModel: ShotsViewModel = viewModel()
) {
    // The delegated state is read again on each emission of viewModel.scope, so every branch below
    // reflects the latest state.
    val state by viewModel.scope.collectAsState()
    // Remembered here instead of inside SeriesGrid so the scroll-reporting effect and the grid
    // share one instance that outlives the grid's branch switching.
    val gridState = rememberLazyGridState()

    // Keyed on Unit, so initialize runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.initialize()
    }

    // Reports the first visible grid index to the view model whenever it changes.
    LaunchedEffect(gridState) {
        // snapshotFlow emits only when the read value changes. Scrolling from items 0–5 to items
        // 3–8 sends 3 once. While no grid items are laid out, the value is null and that null is
        // forwarded too.
        snapshotFlow {
            gridState.layoutInfo.visibleItemsInfo.firstOrNull()?.index
        }.collect { index ->
            viewModel.onItemVisible(index)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MiritroPalette.backgroundColor)
    ) {
        MiritroHeader(onBackClick, onActionClick, "Conta")

        Text(
            text = "Shots",
            modifier = Modifier.padding(start = 16.dp, top = 20.dp),
            color = MiritroPalette.contentColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 26.sp
        )

        Text(
            text = "Histórias rápidas para maratonar",
            modifier = Modifier.padding(start = 16.dp, top = 6.dp, bottom = 20.dp),
            color = MiritroPalette.mutedContentColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )

        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The fixed key "all" must not clash with any category slug, because LazyRow rejects
            // duplicate keys. A null selection means no category filter.
            item(key = "all") {
                CategoryChip(
                    title = "Todos",
                    selected = state.selectedCategory == null,
                    onClick = { viewModel.selectCategory(null) }
                )
            }

            // Slugs serve both as item keys and as the selected value, so they must be unique
            // across categories.
            items(state.categories, key = { it.slug }) { category ->
                CategoryChip(
                    title = category.name,
                    selected = state.selectedCategory == category.slug,
                    onClick = { viewModel.selectCategory(category.slug) }
                )
            }
        }

        Spacer(modifier = Modifier.size(16.dp))

        // Branch order matters: loading wins over error, and error wins over empty. So a failed
        // first load still shows the spinner while isLoading is true.
        if (state.isLoading && state.series.isEmpty()) {
            ShotSeriesGridLoadingState(width)
        } else if (state.error != null && state.series.isEmpty()) {
            AppErrorState(
                "Não deu para carregar",
                state.error?.takeUnless { it.isBlank() } ?: "As séries não carregaram agora. Tente de novo.",
                stringResource(R.string.retry),
                viewModel::retry
            )
        } else if (state.series.isEmpty()) {
            AppEmptyState(
                StrokeIcons.playCircleIcon,
                "Novas séries em breve",
                "As novelinhas aparecem aqui assim que forem publicadas.",
                tone = StatusTone.Neutral
            )
        } else {
            // Reached whenever series is non-empty, whatever isLoading or error hold; paging
            // progress then shows only on the load-more button.
            SeriesGrid(
                list = state.series,
                isLoadingMore = state.isLoadingMore,
                hasMore = state.hasMore,
                width = width,
                gridState = gridState,
                onSeriesClick = onSeriesClick,
                onLoadMore = viewModel::loadMore
            )
        }
    }
}

@Composable
private fun SeriesGrid(
    list: List<TorsaTo>,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    width: Dp,
    gridState: LazyGridState,
    onSeriesClick: (String) -> Unit,
    onLoadMore: () -> Unit
) {
    // Three fixed columns: 10 series fill three full rows plus a fourth row holding one card.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = gridState,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keying by id keeps scroll position and card state stable when loadMore appends items.
        // Ids must be unique.
        items(list, key = { it.id }) { series ->
            SeriesGridCard(
                series = series,
                onClick = { onSeriesClick(series.id) }
            )
        }

        if (hasMore) {
            // maxCurrentLineSpan takes whatever columns remain on the current row. With 10 series,
            // the button sits beside the last card across two columns. With 9 series, it fills a
            // whole new row.
            item(
                span = { GridItemSpan(maxCurrentLineSpan) }
            ) {
                TextButton(
                    onClick = onLoadMore,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, bottom = 8.dp),
                    enabled = !isLoadingMore
                ) {
                    // The spinner and gap are added before the label only while loading, so the
                    // button's content widens during that time.
                    if (isLoadingMore) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = MiritroPalette.accentColor
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                    Text(
                        text = stringResource(R.string.load_more),
                        color = MiritroPalette.accentColor,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun SeriesGridCard(
    series: TorsaTo,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        // The 2:3 box fixes each card's height from its column width. The blended background shows
        // behind the poster area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(7.dp))
                .background(MiritroPalette.blend(Color(0xFF2B2C30), MiritroPalette.cardColor))
        ) {
            AsyncPoster(
                series.posterUrl,
                series.title,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // A null title renders as empty text, but the padding still keeps the count line in place.
        Text(
            text = series.title ?: "",
            modifier = Modifier.padding(top = 7.dp),
            color = MiritroPalette.contentColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 15.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Text(
            text = "Shots · ${series.episodesCount} episódios",
            modifier = Modifier.padding(top = 4.dp),
            color = MiritroPalette.mutedContentColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
