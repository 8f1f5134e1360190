/*
 * Builds cache keys as colon-separated, labeled segments. Favorites are scoped to the current
 * user's id, else email, else "guest". Each free-text part goes through sanitizeCacheKeyPart. Page
 * numbers are inserted unchanged.
 */
package app.auth

import app.auth2.SessionManager
import java.util.Locale

object CacheKeys {
    fun favoritesKey(): String {
        val userId = SessionManager.getCurrentUser()?.id ?: SessionManager.getCurrentUser()?.email ?: "guest"
        return "favorites:${userId.sanitizeCacheKeyPart()}"
    }

    fun section(section: String, page: Int): String =
        "section:${section.sanitizeCacheKeyPart()}:p=$page"

    fun movieListKey(page: Int, genre: String?, year: Int?, sort: String?): String =
        "movies:p=$page:g=${genre.sanitizeCacheKeyPart()}:y=${year?.toString().sanitizeCacheKeyPart()}:s=${sort.sanitizeCacheKeyPart()}"

    fun seriesListKey(page: Int, category: String?, genre: String?, year: Int?, sort: String?): String =
        "series:p=$page:c=${category.sanitizeCacheKeyPart()}:g=${genre.sanitizeCacheKeyPart()}:y=${year?.toString().sanitizeCacheKeyPart()}:s=${sort.sanitizeCacheKeyPart()}"

    fun movieDetailKey(id: String): String = "detail:movie:${id.sanitizeCacheKeyPart()}"
    fun seriesDetailKey(id: String): String = "detail:series:${id.sanitizeCacheKeyPart()}"
    /**
     * The query is trimmed and lowercased with Locale.ROOT before sanitizing, so "  Foo " and
     * "foo" share the key "search:foo".
     */
    fun searchKey(query: String): String = "search:${query.trim().lowercase(Locale.ROOT).sanitizeCacheKeyPart()}"

    // Null or blank parts become "_"; key separators inside a part are replaced with "_".
    private fun String?.sanitizeCacheKeyPart(): String =
        this
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.replace("|", "_")
            ?.replace(":", "_")
            .orEmpty()
            .ifBlank { "_" }
}
