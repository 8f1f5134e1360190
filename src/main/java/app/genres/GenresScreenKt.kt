/*
 * Renders the genres browsing screen in Jetpack Compose, along with the text helpers that name and
 * style each genre. GenresScreen reads one state flow from GenreSpotlightViewModel and picks one
 * of four layouts: a loading view, an error with retry, the showcase grid (type chips, spotlight,
 * moments, fan cards) or a plain grid of genre slots. Spotlight, moment and genre card taps all go
 * to the same onGenreClick callback, carrying genre ids, a display name, a content kind and an
 * optional count. styleForGenre and localizedGenreName turn a raw genre name into the editorial
 * copy, colors and Portuguese title that the cards display.
 */
package app.genres

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items as lazyItems
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.miritro.app.R
import com.miritro.app.models.Genre
import com.miritro.app.models.ShowcaseGenre
import com.miritro.app.models.ShowcaseMoment
import com.miritro.app.models.ShowcaseSpotlight
import app.auth2.ApiClient
import app.theme.MiritroPalette
import com.miritro.app.theme.MiritroShapes
import com.miritro.app.ui.components.GenresLoadingState
import com.miritro.app.ui.components.StatePrimaryButton
import app.ui.components.ScreenHeader
import app.icons.IconCatalog
import app.events.RouteEvents
import java.text.Normalizer
import java.text.NumberFormat
import java.util.Locale

// ---- top-level constants ----
private val DIACRITICS_REGEX = Regex("\\p{Mn}+")
/**
 * Brazilian Portuguese grouping for title counts, so a total of 12345 is shown as "12.345
 * títulos".
 */
private val numberFormat: NumberFormat = NumberFormat.getInstance(Locale("pt", "BR"))
/**
 * Pairs of (type key handed to onTypeSelected, chip label); the key is also the LazyRow item key,
 * and "all" is the one key that ShowcaseContent turns into an empty kind.
 */
private val typeChips = listOf("all" to "Tudo", "movies" to "Filmes", "series" to "Séries", "anime" to "Animes", "dorama" to "Doramas", "novela" to "Novelas")
/**
 * Keyed by the trimmed, lowercased English name; only an exact match is used, and anything else
 * falls back to capitalizeTitle, so a partial name such as "sci-fi" alone is not translated.
 */
private val genreTranslations = mapOf("action & adventure" to "Ação e Aventura", "sci-fi & fantasy" to "Ficção Científica e Fantasia", "war & politics" to "Guerra e Política", "mystery" to "Mistério", "family" to "Família", "music" to "Música", "reality" to "Reality Show", "soap" to "Novela", "talk" to "Talk Show", "kids" to "Infantil", "news" to "Notícias", "western" to "Faroeste", "documentary" to "Documentário", "comedy" to "Comédia", "drama" to "Drama", "action" to "Ação", "adventure" to "Aventura", "animation" to "Animação", "crime" to "Crime", "fantasy" to "Fantasia", "history" to "História", "horror" to "Terror", "romance" to "Romance", "science fiction" to "Ficção Científica", "thriller" to "Suspense", "war" to "Guerra", "tv movie" to "Filme de TV")
/**
 * Connector words that capitalizeTitle keeps lowercase when they are not the first word, e.g.
 * "cinema de arte" becomes "Cinema de Arte".
 */
private val stopWords = setOf("e", "de", "da", "do", "das", "dos", "em", "a", "o")
/**
 * Tokens that capitalizeTitle prints fully uppercase in any position, e.g. "filme 4k" becomes
 * "Filme 4K".
 */
private val upperCaseTokens = setOf("tv", "3d", "4k", "hd")

// ---- screen composables ----
@Composable
private fun GenreFanCard(genre: ShowcaseGenre, onClick: () -> Unit) {
    // A null name becomes an empty string, which matches no rule in styleForGenre and so gets the
    // default DESCOBERTA style.
    val style = styleForGenre(genre.name ?: "")
    val shape = MiritroShapes.card
    val context = LocalContext.current

    // clip comes before background and clickable, so the gradient, the touch ripple and the poster
    // stack all stay inside the rounded card shape.
    Box(
        Modifier
            .fillMaxWidth()
            .height(172.dp)
            .clip(shape)
            .background(
                Brush.linearGradient(
                    listOf(style.primary.copy(alpha = 0.09f), MiritroPalette.adaptiveColor(Color(0xFF292A2E))),
                )
            )
            .border(1.dp, MiritroPalette.border, shape)
            .clickable(onClick = onClick),
    ) {
        // At most three posters are drawn; any fourth or later entry is ignored, and a null list
        // skips the stack entirely.
        val posters = (genre.posters ?: emptyList<String>()).take(3)
        if (posters.isNotEmpty()) {
            // The 142dp-wide stack is pushed 14dp below the card's bottom edge, and the outer clip
            // cuts off that overflow so the posters look tucked into the card.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .size(width = 142.dp, height = 100.dp)
                    .offset(y = 14.dp),
            ) {
                posters.forEachIndexed { index, poster ->
                    val url = ApiClient.resolveUrl(poster)
                    // Keyed on the resolved URL, so the request is rebuilt only when that poster's
                    // URL changes, not on every recomposition.
                    val request = remember(url) {
                        ImageRequest.Builder(context).data(url).crossfade(true).build()
                    }
                    // Fanned poster stack: first two sit lower, the third is raised between them
                    val offsetX = when (index) {
                        // Cards are 70dp wide, so x = 0 and x = 72 fill the 142dp stack with a 2dp
                        // gap, and x = 36 centres the third card over that gap.
                        0 -> 0.dp
                        1 -> 72.dp
                        else -> 36.dp
                    }
                    // The third card is drawn last and sits 18dp higher than the other two, so it
                    // overlaps both of them from above.
                    val offsetY = if (index == 0 || index == 1) 18.dp else 0.dp
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(width = 70.dp, height = 105.dp)
                            .offset(x = offsetX, y = offsetY)
                            .graphicsLayer { rotationZ = 0f }
                            .clip(RoundedCornerShape(6.dp))
                            .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(6.dp)),
                    )
                }
            }
        }
        // The scrim is drawn after the posters so it lies over them, darkening the top where the
        // title row sits and, more lightly, the bottom.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.3f),
                        0.45f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.18f),
                    )
                )
        )
        Row(
            Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(start = 14.dp, top = 12.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the chevron leaves, so a long name
            // ellipsizes instead of pushing the icon off the card.
            Column(Modifier.weight(1f)) {
                Text(
                    genre.name ?: "",
                    color = MiritroPalette.primaryTextColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 19.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The count line appears only for a positive total; a null counts, a null total or
                // zero hides it.
                genre.counts?.total?.takeIf { it > 0 }?.let { total ->
                    Text(
                        "${numberFormat.format(total)} títulos",
                        modifier = Modifier.padding(top = 2.dp),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
            }
            Icon(
                IconCatalog.chevronRight,
                null,
                modifier = Modifier.size(18.dp),
                tint = Color.White.copy(alpha = 0.72f),
            )
        }
    }
}

/**
 * Draws one grid tile for a GenreSlot: the first backdrop found among its references, or else the
 * first poster, under a bottom scrim with the style's kicker and the localized title.
 */
@Composable
private fun GenreGridCard(slot: GenreSlot, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val genre = slot.genre
    val references = slot.references
    val style = genreStyle(genre)
    val context = LocalContext.current
    // Walks the references in order and stops at the first movie that yields a resolved backdrop
    // URL; the poster lookup on the next line runs the same scan on its own.
    val backdrop = references.firstNotNullOfOrNull { movie -> movie.displayBackdrop()?.let { ApiClient.resolveUrl(it) } }
    val poster = references.firstNotNullOfOrNull { movie -> movie.displayPoster()?.let { ApiClient.resolveUrl(it) } }
    // Same name mapping that genreGrid passes to onGenreClick, so the label sent on a tap matches
    // the tile text.
    val title = localizedGenreName(genre)
    val shape = MiritroShapes.card

    // aspectRatio(1.6f) ties the height to the cell width, e.g. a 160dp-wide cell is 100dp tall.
    Box(
        modifier
            .fillMaxWidth()
            .aspectRatio(1.6f)
            .clip(shape)
            .background(Brush.linearGradient(style.gradient))
            .border(1.dp, MiritroPalette.border, shape)
            .clickable(onClick = onClick),
    ) {
        // The backdrop is preferred because it suits the wide tile; when neither image exists,
        // only the style gradient shows behind the text.
        val imageUrl = backdrop ?: poster
        if (imageUrl != null) {
            val request = remember(imageUrl) {
                ImageRequest.Builder(context).data(imageUrl).crossfade(true).build()
            }
            AsyncImage(
                model = request,
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Transparent for the top 55%, then darkening to 0.78 alpha at the bottom so the text
        // stays readable over any image.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.55f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.78f),
                    )
                )
        )
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
        ) {
            Text(
                style.kicker.uppercase(),
                color = style.primary,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.sp,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                title,
                modifier = Modifier.padding(top = 2.dp),
                color = MiritroPalette.primaryTextColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

// ---- screen composables ----
@Composable
fun GenresScreen(
    onGenreClick: (String, String, String, Int?) -> Unit,
    onProfileClick: () -> Unit,
    onSearchClick: () -> Unit,
    headerElevation: Dp = 80.dp,
    showHeader: Boolean = true,
    viewModel: GenreSpotlightViewModel = viewModel(),
) {
    // Each state emission recomposes the screen, and the when below picks exactly one layout from
    // it.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so one collector lives as long as this composable stays in composition, and
    // every event from RouteEvents.flow reloads through retry.
    LaunchedEffect(Unit) {
        RouteEvents.flow.collect { viewModel.retry() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MiritroPalette.backgroundColor),
    ) {
        ScreenHeader(
            title = stringResource(R.string.genres_title),
            onSearchClick = onSearchClick,
            onProfileClick = onProfileClick,
            subtitle = "Encontre o clima da sua próxima sessão",
            showActions = showHeader,
        )

        when {
            // The loading view only replaces an empty screen; while showcase or genres data is
            // already present, a reload keeps the old content visible.
            state.isLoading && state.showcase == null && state.genres.isEmpty() -> {
                GenresLoadingState(headerElevation)
            }
            // The error view likewise needs both data sources empty; with any data on hand, a
            // later branch draws the content instead.
            state.error != null && state.showcase == null && state.genres.isEmpty() -> {
                StatePrimaryButton(
                    title = stringResource(R.string.genres_error_title),
                    message = state.error ?: stringResource(R.string.genres_error_message),
                    actionLabel = stringResource(R.string.action_retry),
                    onClick = viewModel::retry,
                )
            }
            // Only a non-null genres list is required here; an empty list still selects the
            // showcase layout, and a missing spotlight or moments just omits those sections.
            state.showcase?.genres != null -> {
                ShowcaseContent(
                    spotlight = state.showcase?.spotlight,
                    moments = state.showcase?.moments ?: emptyList(),
                    genres = state.showcase?.genres ?: emptyList(),
                    selectedType = state.selectedType,
                    onTypeSelected = viewModel::selectType,
                    onGenreClick = onGenreClick,
                    headerElevation = headerElevation,
                )
            }
            else -> {
                // Uses the prepared slots, and when there are none, wraps each plain genre in a
                // GenreSlot built from that genre alone.
                val slots = state.genreSlots.ifEmpty { state.genres.map { GenreSlot(it) } }
                val screenWidth = LocalConfiguration.current.screenWidthDp
                // Breakpoint at 600dp of screen width: a 411dp-wide phone gets two columns, an
                // 800dp tablet three.
                val columns = if (screenWidth >= 600) 3 else 2
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = headerElevation),
                ) {
                    genreGrid(
                        genres = slots,
                        onGenreClick = onGenreClick,
                    )
                }
            }
        }
    }
}

/**
 * Hosts every showcase section in one vertical grid, so chips, hero and section headers can span
 * the full width while the genre cards flow in columns.
 */
@Composable
private fun ShowcaseContent(
    spotlight: ShowcaseSpotlight?,
    moments: List<ShowcaseMoment>,
    genres: List<ShowcaseGenre>,
    selectedType: String,
    onTypeSelected: (String) -> Unit,
    onGenreClick: (String, String, String, Int?) -> Unit,
    headerElevation: Dp,
) {
    // "all" becomes an empty kind, the same empty kind genreGrid sends; any other chip key is
    // passed through as it is.
    val kind = if (selectedType == "all") "" else selectedType
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val columns = if (screenWidth >= 600) 3 else 2

    // The bottom padding adds headerElevation to the usual 16dp, e.g. 96dp with the default 80dp,
    // so the last row can scroll that far above the bottom edge.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        contentPadding = PaddingValues(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 16.dp + headerElevation),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        showcaseLazyGrid(
            spotlight = spotlight,
            moments = moments,
            genres = genres,
            selectedType = selectedType,
            onTypeSelected = onTypeSelected,
            onGenreClick = onGenreClick,
            kind = kind,
        )
    }
}

/**
 * Adds items in a fixed order: chips, optional spotlight, optional moments header and row, genres
 * header, then one cell per genre; full-width items use maxLineSpan so they fill a whole row for
 * any column count.
 */
private fun LazyGridScope.showcaseLazyGrid(
    spotlight: ShowcaseSpotlight?,
    moments: List<ShowcaseMoment>,
    genres: List<ShowcaseGenre>,
    selectedType: String,
    onTypeSelected: (String) -> Unit,
    onGenreClick: (String, String, String, Int?) -> Unit,
    kind: String,
) {
    item(
        key = "type_chips",
        span = { GridItemSpan(maxLineSpan) },
    ) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each chip compares its key with selectedType, so exactly one chip is highlighted
            // when selectedType is one of the six keys, and none otherwise.
            lazyItems(typeChips, key = { it.first }) { pair ->
                TypeChip(
                    label = pair.second,
                    selected = selectedType == pair.first,
                    onClick = { onTypeSelected(pair.first) },
                )
            }
        }
    }

    // The spotlight item is left out when its name is null.
    if (spotlight?.name != null) {
        item(
            key = "spotlight",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            // A tap does nothing when genreIds is null; otherwise the spotlight's count travels as
            // the fourth argument.
            SpotlightHero(
                spotlight = spotlight,
                onClick = {
                    spotlight.genreIds?.let { genreIds ->
                        onGenreClick(genreIds, spotlight.name ?: "", kind, spotlight.count)
                    }
                },
            )
        }
    }

    // Header and row are added together, so the section title never appears without its row.
    if (moments.isNotEmpty()) {
        item(
            key = "moments_header",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            SectionHeader(title = "Momentos", subtitle = "Para ver agora")
        }
        item(
            key = "moments_row",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // distinctBy keeps the first moment for each key, falling back to the label;
                // moments lacking both share "", so only the first of them stays, and lists of 0
                // or 1 skip the pass.
                val unique = if (moments.size >= 2) moments.distinctBy { it.key ?: it.label ?: "" } else moments
                lazyItems(unique, key = { it.key ?: it.label ?: "" }) { moment ->
                    MomentCard(moment) {
                        // Moments carry no count, so null is passed as the fourth argument.
                        moment.genreIds?.let { onGenreClick(it, moment.label ?: "", kind, null) }
                    }
                }
            }
        }
    }

    item(
        key = "genres_header",
        span = { GridItemSpan(maxLineSpan) },
    ) {
        SectionHeader(title = "Generos", subtitle = "Escolha um clima")
    }

    // The dedup selector matches the item key on the next line, so keys stay unique within the
    // list handed to items.
    val uniqueGenres = if (genres.size >= 2) genres.distinctBy { it.key ?: it.genreIds ?: "" } else genres
    items(uniqueGenres, key = { it.key ?: it.genreIds ?: "" }) { genre ->
        GenreFanCard(genre = genre) {
            // The count comes from counts.total and may be null or zero; a card with null genreIds
            // ignores taps.
            genre.genreIds?.let { onGenreClick(it, genre.name ?: "", kind, genre.counts?.total) }
        }
    }
}

/**
 * Pill-shaped chip: RoundedCornerShape(50) means 50% corners, so both ends stay fully round at any
 * label width.
 */
@Composable
private fun TypeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A gradient of two equal colors paints a solid fill, which lets both states share the same
    // Brush-typed background call.
    val brush = if (selected) {
        Brush.linearGradient(listOf(MiritroPalette.accent, MiritroPalette.accent))
    } else {
        Brush.linearGradient(listOf(Color.White.copy(alpha = 0.07f), Color.White.copy(alpha = 0.07f)))
    }
    // Padding comes after clickable, so the whole padded pill, not just the text, is the touch
    // target.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(brush)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
    ) {
        Text(
            text = label,
            color = if (selected) Color.White else MiritroPalette.primaryTextColor,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Black else FontWeight.Medium,
            lineHeight = 16.sp,
        )
    }
}

/**
 * Hero banner for the day's spotlight, 154dp tall, with the backdrop under a left-heavy scrim and
 * the text in the bottom-left corner.
 */
@Composable
private fun SpotlightHero(spotlight: ShowcaseSpotlight, onClick: () -> Unit) {
    val context = LocalContext.current
    val shape = MiritroShapes.card
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(154.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, MiritroPalette.border, shape)
            .clickable(onClick = onClick),
    ) {
        val backdrop = spotlight.backdrop?.let { ApiClient.resolveUrl(it) }
        // Without a backdrop, the card keeps its faint white fill and still shows all three texts.
        if (backdrop != null) {
            val request = remember(backdrop) {
                ImageRequest.Builder(context).data(backdrop).crossfade(true).build()
            }
            AsyncImage(
                model = request,
                contentDescription = spotlight.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Darkest (0.88 alpha) at the left edge, where the text column sits, fading to 0.12 at the
        // right so the image shows through there.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color.Black.copy(alpha = 0.88f),
                        0.55f to Color.Black.copy(alpha = 0.4f),
                        1f to Color.Black.copy(alpha = 0.12f),
                    ),
                ),
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
        ) {
            Text(
                text = "DESTAQUE DE HOJE",
                color = MiritroPalette.muted,
                fontSize = 8.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
                lineHeight = 11.sp,
            )
            Text(
                text = spotlight.name ?: "",
                color = MiritroPalette.primaryTextColor,
                fontSize = 23.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 28.sp,
            )
            Text(
                text = "Explorar histórias  →",
                modifier = Modifier.padding(top = 18.dp),
                color = MiritroPalette.primaryTextColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}

/**
 * Compact tappable label with a chevron, sized to its text so several fit side by side in the
 * moments row.
 */
@Composable
private fun MomentCard(moment: ShowcaseMoment, onClick: () -> Unit) {
    val shape = RoundedCornerShape(11.dp)
    Row(
        modifier = Modifier
            .clip(shape)
            .background(MiritroPalette.adaptiveColor(Color(0xFF303136), MiritroPalette.lightSurface))
            .border(1.dp, MiritroPalette.border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // maxLines = 1 keeps every moment chip one line tall, whatever the label length.
        Text(
            text = moment.label ?: "",
            color = MiritroPalette.primaryTextColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        Icon(
            IconCatalog.chevronRight,
            null,
            modifier = Modifier.size(15.dp),
            tint = MiritroPalette.muted,
        )
    }
}

/**
 * Full-width title with a muted subtitle; the 18dp top padding separates it from the section
 * above.
 */
@Composable
private fun SectionHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            text = title,
            color = MiritroPalette.primaryTextColor,
            fontSize = 19.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 24.sp,
        )
        Text(
            text = subtitle,
            color = MiritroPalette.muted,
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
    }
}

// ---- helpers ----
private fun localizedGenreName(genre: Genre): String {
    // "  Sci-Fi & Fantasy " trims and lowercases to "sci-fi & fantasy", which maps to "Ficção
    // Científica e Fantasia"; a name not in the table, such as "cinema de arte", goes to
    // capitalizeTitle and becomes "Cinema de Arte".
    val key = genre.name.trim().lowercase()
    return genreTranslations[key] ?: capitalizeTitle(genre.name.trim())
}

/**
 * Grid tiles style by Genre.name here, while fan cards call styleForGenre directly with
 * ShowcaseGenre.name; both reach the same rules.
 */
private fun genreStyle(genre: Genre): GenreEditorialCopy = styleForGenre(genre.name)

/**
 * Maps a genre name to its kicker, copy, accent and gradient. Rules test substrings of the
 * normalized key from top to bottom, so the first rule that matches decides and the order of the
 * branches matters.
 */
fun styleForGenre(name: String): GenreEditorialCopy {
    // Normalizing lets Portuguese and English names share rules, e.g. "Ficção Científica" becomes
    // "ficcao cientifica", which passes every earlier rule and matches "fic" for FUTURO.
    val k = normalizeGenreKey(name)
    return when {
        // "anim" is tested first, so "Animação" ("animacao") is claimed here before any later rule
        // can see it.
        k.contains("anim") -> GenreEditorialCopy("IMAGINAÇÃO", "Mundos vivos e criativos", "Cores, humor e fantasia.", Color(0xFF7DD3FC), listOf(Color(0xFF0B3040), Color(0xFF155E75), Color(0xFF0A0C12)))
        // "Ação e Aventura" normalizes to "acao e aventura", which starts with "acao", so it lands
        // here rather than in the adventure rule below.
        isActionGenre(k) -> GenreEditorialCopy("ADRENALINA", "Filmes eletrizantes", "Ritmo alto, impacto e tensão.", Color(0xFFFFC107), listOf(Color(0xFF32110F), Color(0xFF8E1E20), Color(0xFF101116)))
        k.contains("avent") || k.contains("adventure") -> GenreEditorialCopy("JORNADA", "Aventura para sair da rotina", "Descobertas, perigos e escapismo.", Color(0xFF34D399), listOf(Color(0xFF11351F), Color(0xFF1F6B45), Color(0xFF0A0C12)))
        // "com" is a bare substring, so any key containing it matches here, not only "comedia" or
        // "comedy", unless an earlier rule already matched.
        k.contains("com") -> GenreEditorialCopy("LEVEZA", "Risos rápidos ou caos total", "Rir fácil, relaxar rápido.", Color(0xFFFACC15), listOf(Color(0xFF3A2B08), Color(0xFF8A5A08), Color(0xFF0A0C12)))
        k.contains("crime") -> GenreEditorialCopy("INVESTIGAÇÃO", "Casos, pistas e tensão", "Moral duvidosa e viradas.", Color(0xFFF97316), listOf(Color(0xFF30170A), Color(0xFF6E2B12), Color(0xFF0A0C12)))
        // Documentary, news and reality share one style; "documentario" reaches this rule because
        // it contains no "com".
        k.contains("doc") || k.contains("news") || k.contains("noticia") || k.contains("reality") -> GenreEditorialCopy("REAL", "Histórias reais que prendem", "Fatos, bastidores e curiosidade.", Color(0xFF22D3EE), listOf(Color(0xFF082F3A), Color(0xFF155E75), Color(0xFF0A0C12)))
        k.contains("drama") -> GenreEditorialCopy("EMOÇÃO", "Conflitos que ficam na cabeça", "Escolhas difíceis e sentimento.", Color(0xFFF472B6), listOf(Color(0xFF351126), Color(0xFF7A1E54), Color(0xFF0A0C12)))
        k.contains("famil") || k.contains("kids") || k.contains("infantil") -> GenreEditorialCopy("TODO MUNDO", "Sessão para compartilhar", "Leve para assistir junto.", Color(0xFF86EFAC), listOf(Color(0xFF14351E), Color(0xFF237548), Color(0xFF0A0C12)))
        // "fic" is tested before "fant", so "Ficção Científica e Fantasia" gets FUTURO rather than
        // MAGIA.
        k.contains("fic") || k.contains("sci") -> GenreEditorialCopy("FUTURO", "Ideias grandes e mundos novos", "Tecnologia, futuro e mistério.", Color(0xFFA78BFA), listOf(Color(0xFF211341), Color(0xFF4C2A85), Color(0xFF0A0C12)))
        k.contains("fant") -> GenreEditorialCopy("MAGIA", "Universos que quebram regras", "Reinos, lendas e poderes.", Color(0xFFC084FC), listOf(Color(0xFF2E174D), Color(0xFF6B21A8), Color(0xFF0A0C12)))
        k.contains("guerra") -> GenreEditorialCopy("CONFLITO", "Batalhas e sobrevivência", "Coragem sob pressão máxima.", Color(0xFFCBD5E1), listOf(Color(0xFF1F2933), Color(0xFF475569), Color(0xFF0A0C12)))
        k.contains("hist") -> GenreEditorialCopy("ÉPOCA", "Passados que ainda pulsam", "Outros tempos, grandes marcas.", Color(0xFFFBBF24), listOf(Color(0xFF38280E), Color(0xFF7A4E12), Color(0xFF0A0C12)))
        k.contains("mister") || k.contains("mist") -> GenreEditorialCopy("SEGREDO", "Pistas para desvendar", "Perguntas, pistas e viradas.", Color(0xFF60A5FA), listOf(Color(0xFF0D1B3D), Color(0xFF1D4D8F), Color(0xFF0A0C12)))
        k.contains("music") -> GenreEditorialCopy("RITMO", "Palco, voz e memória", "Som, palco e memória.", Color(0xFFF0ABFC), listOf(Color(0xFF35113B), Color(0xFF86198F), Color(0xFF0A0C12)))
        k.contains("romance") || k.contains("novela") -> GenreEditorialCopy("CORAÇÃO", "Amores que aquecem ou quebram", "Encontros, perdas e coração.", Color(0xFFFB7185), listOf(Color(0xFF3A1018), Color(0xFF9F1239), Color(0xFF0A0C12)))
        k.contains("terror") || k.contains("horror") || k.contains("thriller") || k.contains("suspense") -> GenreEditorialCopy("TENSÃO", "Medo elegante e suspense forte", "Sombras, sustos e suspense.", Color(0xFFEF4444), listOf(Color(0xFF2F0D0D), Color(0xFF7F1D1D), Color(0xFF0A0C12)))
        // "Filme de TV" normalizes to "filme de tv", matches no earlier keyword and lands here
        // through "tv"; a name like "Faroeste" matches nothing and falls to DESCOBERTA.
        k.contains("cinema") || k.contains("tv") -> GenreEditorialCopy("SESSÃO", "Grandes escolhas do catálogo", "Cara de noite especial.", Color(0xFF38BDF8), listOf(Color(0xFF092B42), Color(0xFF075985), Color(0xFF0A0C12)))
        else -> GenreEditorialCopy("DESCOBERTA", "Um caminho novo no catálogo", "Descubra algo no clima certo.", Color(0xFFE5E7EB), listOf(Color(0xFF22252D), Color(0xFF3B4251), Color(0xFF0A0C12)))
    }
}

/**
 * Lowercases, decomposes to NFD so each accented letter splits into a base letter plus a combining
 * mark, then deletes the marks (Unicode category Mn): "Ação" becomes "acao".
 */
private fun normalizeGenreKey(name: String): String {
    val lower = name.lowercase()
    val normalized = Normalizer.normalize(lower, Normalizer.Form.NFD)
    return DIACRITICS_REGEX.replace(normalized, "")
}

// "acao" only counts at the start or as a separate word, so names like "animacao" don't match
private fun isActionGenre(k: String): Boolean = k.contains("action") || k.startsWith("acao") || k.contains(" acao") || k.contains("& acao")

/**
 * Splits on single spaces and drops blank pieces, so runs of spaces collapse to one, and
 * lowercases each word first: "TV  em 4k" gives ["tv", "em", "4k"] and then "TV em 4K".
 */
private fun capitalizeTitle(name: String): String {
    return name.split(" ").filter { it.isNotBlank() }.mapIndexed { index, raw ->
        val trimmed = raw.lowercase()
        when {
            trimmed in upperCaseTokens -> trimmed.uppercase()
            // The index check applies after blanks are filtered, so a leading stop word is still
            // capitalized: "de volta" becomes "De Volta".
            index > 0 && trimmed in stopWords -> trimmed
            else -> trimmed.replaceFirstChar { it.titlecase() }
        }
    }.joinToString(" ")
}

/**
 * Adds one grid cell per unique slot; a tap passes the genre id, the localized name, an empty kind
 * and no count.
 */
private fun LazyGridScope.genreGrid(genres: List<GenreSlot>, onGenreClick: (String, String, String, Int?) -> Unit) {
    // Drops repeated ids; slots without an id are always kept
    val uniqueGenres = if (genres.size >= 2) {
        // A capacity of twice the list size keeps the set from resizing while every id is added.
        val seenIds = HashSet<String>(genres.size * 2)
        genres.filter { slot ->
            val id = slot.genre.id
            // add returns false for an id already seen, so later duplicates are dropped and the
            // first occurrence keeps its place.
            id == null || seenIds.add(id)
        }
    } else {
        genres
    }
    items(uniqueGenres, key = { it.genre.id }) { slot ->
        GenreGridCard(
            slot = slot,
            onClick = { onGenreClick(slot.genre.id, localizedGenreName(slot.genre), "", null) },
        )
    }
}
