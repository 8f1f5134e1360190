/*
 * Keeps a capped, deduplicated list of recent searches and opened titles in private shared
 * preferences. Each public call reloads the stored list, changes it and hands it to saveEntries,
 * which sanitizes it and writes a JSON array plus a newline list of URL-encoded query texts;
 * loading prefers the JSON. lastTerm links successive search calls so that a longer form of the
 * last added query replaces it.
 */
package app.search

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder

object SearchHistory {
    private const val PREFS = "miritro_search_history"
    private const val KEY_TERMS = "terms"
    private const val KEY_ENTRIES = "entries_v2"
    private const val POOL_LIMIT = 20
    private const val MIN_LEN = 2

    /**
     * Normalized term from the last stored non-preview search.
     */
    @Volatile
    private var lastTerm: String? = null

    fun loadEntries(context: Context): List<SearchEntry> {
        val prefs = prefs(context)
        val json = prefs.getString(KEY_ENTRIES, null)
        // Without the JSON key, queries come from KEY_TERMS, one URL-encoded text per line; lines
        // that fail to decode or are shorter than two characters are dropped.
        val entries = if (json != null) parseEntriesJson(json) else {
            val raw = prefs.getString(KEY_TERMS, "").orEmpty()
            raw.lineSequence().mapNotNull {
                try {
                    URLDecoder.decode(it, "UTF-8")
                } catch (_: Throwable) {
                    null
                }
            }.map { it.trim() }
                .filter { it.length >= MIN_LEN }
                .map { SearchEntry.Query(it) }
                .toList()
        }
        return sanitizeEntries(entries)
    }

    fun addEntry(context: Context, entry: SearchEntry.Title): List<SearchEntry> {
        // Titles without an id or title are ignored, and the current list is returned unchanged.
        if (entry.id.isBlank() || entry.title.isBlank()) return loadEntries(context)
        // Clearing lastTerm stops the next search from treating the query on top as the one just
        // typed.
        lastTerm = null
        // Prepending and then deduplicating by key moves an already stored title to the front.
        val updated = listOf(entry) + loadEntries(context)
        return saveEntries(context, updated)
    }

    fun search(context: Context, rawTerm: String, preview: Boolean = false): List<SearchEntry> {
        // Collapses whitespace runs, so "  star   wars " becomes "star wars".
        val term = rawTerm.trim().replace(Regex("\\s+"), " ")
        val existing = loadEntries(context)
        if (term.length < MIN_LEN) return existing
        val norm = term.lowercase()
        val currentTop = existing.firstOrNull()
        val topTerm = (currentTop as? SearchEntry.Query)?.text?.lowercase()
        // Outside preview, nothing is saved when the term matches a stored query or title ignoring
        // case, or is part of the top query, such as "ha" after "harry".
        if (!preview) {
            if (existing.any { it is SearchEntry.Query && it.text.lowercase() == norm }) {
                return existing
            } else if (existing.any { it is SearchEntry.Title && it.title.trim().lowercase() == norm }) {
                return existing
            } else if (topTerm != null && topTerm.contains(norm)) {
                return existing
            }
        }
        // The top query is replaced when the new term extends the term added last
        val shouldReplace = topTerm != null && topTerm != norm && topTerm == lastTerm && norm.contains(topTerm)
        val prepared = if (shouldReplace) existing.drop(1) else existing
        // A preview result is still saved, but clearing lastTerm keeps the next search from
        // replacing it.
        lastTerm = if (preview) null else norm
        return saveEntries(context, listOf(SearchEntry.Query(term)) + prepared)
    }

    fun removeEntry(context: Context, entry: SearchEntry): List<SearchEntry> {
        val updated = loadEntries(context).filterNot { it.key() == entry.key() }
        return saveEntries(context, updated)
    }

    fun clearHistory(context: Context): List<SearchEntry> = saveEntries(context, emptyList())

    private fun parseEntriesJson(json: String): List<SearchEntry> {
        // Text that is not a JSON array yields an empty history; array items that are not objects
        // or lack required fields are skipped.
        val arr = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
        val list = mutableListOf<SearchEntry>()
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            val kind = item.optTrimmedString("k")
            val entry: SearchEntry? = when {
                kind == "t" -> {
                    val id = item.optTrimmedString("id")
                    val title = item.optTrimmedString("title")
                    if (id != null && title != null) {
                        // Any nav value other than series is read as movie.
                        SearchEntry.Title(
                            id = id,
                            navType = if (item.optTrimmedString("nav") == "series") "series" else "movie",
                            title = title,
                            poster = item.optTrimmedString("poster"),
                            typeLabel = item.optTrimmedString("label"),
                            year = item.optTrimmedString("year")
                        )
                    } else null
                }
                kind == "q" -> item.optTrimmedString("q")
                    ?.takeIf { it.length >= MIN_LEN }
                    ?.let { SearchEntry.Query(it) }
                else -> null
            }
            if (entry != null) list.add(entry)
        }
        return list
    }

    /**
     * Missing keys, JSON nulls and whitespace-only values all become null.
     */
    private fun JSONObject.optTrimmedString(key: String): String? =
        if (isNull(key)) null else optString(key, "").trim().takeIf { it.isNotEmpty() }

    private fun entriesToJson(entries: List<SearchEntry>): String {
        val arr = JSONArray()
        entries.forEach { entry ->
            val obj = JSONObject()
            when (entry) {
                is SearchEntry.Query -> obj.put("k", "q").put("q", entry.text)
                is SearchEntry.Title -> obj.put("k", "t")
                    .put("id", entry.id)
                    .put("nav", entry.navType)
                    .put("title", entry.title)
                    .apply {
                        entry.poster?.let { put("poster", it) }
                        entry.typeLabel?.let { put("label", it) }
                        entry.year?.let { put("year", it) }
                    }
            }
            arr.put(obj)
        }
        return arr.toString()
    }

    /**
     * distinctBy keeps the first entry per key, so newer entries at the front win, and take keeps
     * at most twenty.
     */
    private fun sanitizeEntries(entries: List<SearchEntry>): List<SearchEntry> =
        entries.filter {
            when (it) {
                is SearchEntry.Query -> it.text.trim().length >= MIN_LEN
                is SearchEntry.Title -> it.id.isNotBlank() && it.title.isNotBlank()
            }
        }.distinctBy { it.key() }.take(POOL_LIMIT)

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun saveEntries(context: Context, entries: List<SearchEntry>): List<SearchEntry> {
        val sanitized = sanitizeEntries(entries)
        // Only queries go into the text list; titles are stored only in the JSON array.
        val encodedTerms = sanitized.mapNotNull {
            if (it is SearchEntry.Query) {
                URLEncoder.encode(it.text, "UTF-8")
            } else null
        }.joinToString("\n")
        prefs(context).edit()
            .putString(KEY_ENTRIES, entriesToJson(sanitized))
            .putString(KEY_TERMS, encodedTerms)
            .apply()
        return sanitized
    }
}
