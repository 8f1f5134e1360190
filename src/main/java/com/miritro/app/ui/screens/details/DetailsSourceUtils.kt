/*
 * Turns raw model data into values ready for the details screen. It groups watch sources into
 * titled provider groups in a fixed category order. It also normalizes optional text and removes
 * the current title from related movie or series lists. Finally, it converts a trailer link or
 * bare YouTube id into a trailer panel state. The public extension functions only delegate to
 * private helpers below, so behaviour changes belong in those helpers.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.models.ContentSource
import com.miritro.app.models.Movie
import com.miritro.app.models.Series

internal fun List<ContentSource>?.groupSources(): SourceGroups? = buildSourceGroups(this)

internal fun String?.trimOrNull(): String? = normalizeText(this)

/**
 * Joins the receiver and argument with a colon, e.g. 3.formatIdPair(7) gives "3:7".
 */
internal fun Int.formatIdPair(value: Int): String = "$this:$value"

internal fun List<Movie>?.excludeSameMovie(movie: Movie): List<Movie> =
    filterOutMovie(this, movie)

internal fun List<Series>?.excludeSameSeries(series: Series): List<Series> =
    filterOutSeries(this, series)

internal fun String?.toTrailerPanelState(): TrailerPanelState? = buildTrailerState(this)

/**
 * Group order for known categories; any category not listed gets index 5 (the list size), so it
 * sorts after all of them.
 */
private val sourceCategoryOrder = listOf("streaming", "free", "ads", "rent", "buy")

private fun buildSourceGroups(sources: List<ContentSource>?): SourceGroups? {
    // Sources lacking a name or url are dropped, and null is returned rather than an empty
    // SourceGroups when nothing remains.
    val sourceList = sources.orEmpty().filter { !it.name.isNullOrBlank() && !it.url.isNullOrBlank() }
    if (sourceList.isEmpty()) return null

    // A missing category counts as "streaming", and " Rent " becomes "rent". Unknown categories
    // also get the "Streaming" title, so two groups can share that label. The sort is stable, so
    // unknown categories keep their first-seen order.
    val grouped = sourceList
        .groupBy { source -> (source.category ?: "streaming").trim().lowercase() }
        .toList()
        .sortedBy { (category, _) ->
            sourceCategoryOrder.indexOf(category).takeIf { it >= 0 } ?: sourceCategoryOrder.size
        }
        .map { (category, providers) ->
            ProviderGroup(
                title = categoryLabel(category),
                items = providers.map { source ->
                    ProviderItem(
                        id = source.id,
                        name = source.name,
                        logoUrl = source.logo,
                        url = source.url,
                    )
                },
            )
        }

    return SourceGroups(grouped)
}

private fun normalizeText(value: String?): String? {
    val trimmed = value?.trim()
    // Whitespace-only input yields null, not an empty string.
    return if (trimmed.isNullOrBlank()) null else trimmed
}

private fun categoryLabel(category: String): String =
    when (category) {
        "streaming" -> "Streaming"
        "free" -> "Grátis"
        "rent" -> "Alugar"
        "buy" -> "Comprar"
        "ads" -> "Player externo"
        else -> "Streaming"
    }

private fun filterOutMovie(list: List<Movie>?, movie: Movie): List<Movie> {
    // Ids are matched across fields: with movie id "10" and tmdbId "550", an item whose tmdbId is
    // "10" is also removed. Blank ids are ignored so empty values never match.
    val ids = setOfNotNull(movie.id, movie.tmdbId).filter { it.isNotBlank() }.toSet()
    return list.orEmpty().filter { item ->
        listOf(item.id, item.tmdbId).none { it in ids }
    }
}

private fun filterOutSeries(list: List<Series>?, series: Series): List<Series> {
    val ids = setOfNotNull(series.id, series.tmdbId).filter { it.isNotBlank() }.toSet()
    return list.orEmpty().filter { item ->
        listOf(item.id, item.tmdbId).none { it in ids }
    }
}

private fun buildTrailerState(url: String?): TrailerPanelState? {
    // Returns null when no YouTube video id can be found, so the trailer panel is hidden.
    val watchUrl = url?.toYoutubeWatchUrl() ?: return null
    return TrailerPanelState(
        url = watchUrl,
        title = null,
    )
}

/** Extrai o ID do vídeo YouTube e monta a URL da Watch Page. */
private fun String.toYoutubeWatchUrl(): String? {
    val trimmed = trim().ifBlank { null } ?: return null
    val videoId = when {
        trimmed.matches(Regex("^[A-Za-z0-9_-]{11}$")) -> trimmed
        else -> listOf(
            Regex("""(?:youtube\.com/watch\?[^#\s]*v=|youtu\.be/|youtube\.com/embed/|youtube\.com/shorts/)([A-Za-z0-9_-]{11})""", RegexOption.IGNORE_CASE),
            Regex("""[?&]v=([A-Za-z0-9_-]{11})""", RegexOption.IGNORE_CASE),
        ).firstNotNullOfOrNull { regex ->
            regex.find(trimmed)?.groupValues?.getOrNull(1)
        }
    } ?: return null
    return "https://www.youtube.com/watch?v=$videoId"
}
