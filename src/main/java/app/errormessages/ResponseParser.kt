/*
 * Turns loosely shaped JSON response bodies into app models by probing several envelope layouts. A
 * list or object may sit directly under "data", under a named key inside "data", or at the root.
 * Each conversion uses one shared Gson instance inside runCatching, so a malformed element is
 * dropped, or the next layout is tried, instead of an exception escaping. toInteger and toBoolean
 * apply the same tolerant, first-key-wins lookup to plain maps.
 */
package app.errormessages

import com.miritro.app.models.CommunityPost
import com.miritro.app.models.Pagination
import com.miritro.app.models.TrendingContent
import com.miritro.app.models.User
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ResponseParser {
    fun parsePosts(data: JsonObject?): List<CommunityPost> {
        val array = findArray(data, "posts", "feed", "items", "results", "replies")
            ?: return emptyList()
        val out = ArrayList<CommunityPost>()
        for (el in array) {
            val parsed = runCatching {
                // Elements that are not objects make asJsonObject throw and are skipped.
                val obj = el.asJsonObject
                // Working on a copy leaves the caller's JSON untouched when "id" is added.
                val normalized = obj.deepCopy()
                // A post with only "post_id" gets that value as "id". When both keys exist, "id"
                // is kept.
                if (!normalized.has("id") && normalized.has("post_id")) {
                    normalized.add("id", normalized.get("post_id"))
                }
                // Posts whose id is blank after conversion are dropped.
                gson.fromJson(normalized, CommunityPost::class.java)
                    .takeIf { !it.id.isBlank() }
            }.getOrNull()
            if (parsed != null) {
                out.add(parsed)
            }
        }
        return out
    }

    /**
     * Candidates are tried in this order: root "meta" with a paging key, root "pagination",
     * "data.pagination", then "data" itself and finally the root, each with a paging key. The
     * first candidate Gson converts is returned. For {"meta":{"page":2},"data":{"pagination":{}}}
     * the meta object wins.
     */
    fun parsePagination(data: JsonObject?): Pagination? {
        val inlinePagination = data?.let { getObject(it, "data") }
        // This key list has no "totalPages", so a meta holding only that key is skipped here and
        // the later candidates are tried.
        val fromMeta = data?.let { getObject(it, "meta") }?.takeIf { meta ->
            hasAnyKey(meta, "page", "total", "pages", "total_pages", "has_more", "hasMore")
        }
        if (fromMeta != null) {
            runCatching { gson.fromJson(fromMeta, Pagination::class.java) }.getOrNull()?.let { return it }
        }

        val top = data?.let { getObject(it, "pagination") }
        val fromTop = if (data != null && top != null) {
            runCatching { gson.fromJson(top, Pagination::class.java) }.getOrNull()
        } else {
            null
        }
        if (fromTop != null) return fromTop

        val inner = inlinePagination?.let { getObject(it, "pagination") }
        val fromInner = if (inlinePagination != null && inner != null) {
            runCatching { gson.fromJson(inner, Pagination::class.java) }.getOrNull()
        } else {
            null
        }
        if (fromInner != null) return fromInner

        val meta2 = inlinePagination?.takeIf { o ->
            hasAnyKey(o, "page", "total", "pages", "total_pages", "totalPages", "hasMore", "has_more")
        }
        val fromMeta2 = if (meta2 != null) {
            runCatching { gson.fromJson(meta2, Pagination::class.java) }.getOrNull()
        } else {
            null
        }
        if (fromMeta2 != null) return fromMeta2

        val root = data?.takeIf { o ->
            hasAnyKey(o, "page", "total", "pages", "total_pages", "totalPages", "hasMore", "has_more")
        }
        // With no candidate found, or with only one that Gson rejects, the result is null.
        return if (root != null) {
            runCatching { gson.fromJson(root, Pagination::class.java) }.getOrNull()
        } else {
            null
        }
    }

    /**
     * Uses the same array lookup as posts, but with no id filter. Only elements Gson rejects are
     * skipped.
     */
    fun parseTrending(data: JsonObject?): List<TrendingContent> {
        val array = findArray(data, "trending", "items", "results", "content")
            ?: return emptyList()
        val out = ArrayList<TrendingContent>()
        for (el in array) {
            val item = runCatching { gson.fromJson(el, TrendingContent::class.java) }.getOrNull()
            if (item != null) out.add(item)
        }
        return out
    }

    /**
     * Tries root "user", then "data.user", "data.profile", "data.me", root "profile" and root
     * "me". After those come "data" and then the root, each only if it carries a user-like key. A
     * failed conversion falls through to the next candidate.
     */
    fun parseUser(data: JsonObject?): User? {
        val inlineUser = data?.let { getObject(it, "data") }
        data?.let { getObject(it, "user") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        inlineUser?.let { getObject(it, "user") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        inlineUser?.let { getObject(it, "profile") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        inlineUser?.let { getObject(it, "me") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        data?.let { getObject(it, "profile") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        data?.let { getObject(it, "me") }?.let { userObj ->
            runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
        }
        // The guard keeps an unrelated "data" object, such as {"items":[]}, from being read as an
        // empty user.
        inlineUser
            ?.takeIf { looksLikeUser(it) }
            ?.let { userObj ->
                runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()?.let { return it }
            }
        return data
            ?.takeIf { looksLikeUser(it) }
            ?.let { userObj ->
                runCatching { gson.fromJson(userObj, User::class.java) }.getOrNull()
            }
    }

    /**
     * Keys are tried in order and the first usable value wins: {"count":"12"} with keys "total"
     * and "count" gives 12. Non-numeric strings are skipped, not fatal. Fractional numbers are
     * truncated by toInt.
     */
    fun toInteger(value: Any?, vararg keys: String): Int? {
        val obj = value as? Map<*, *> ?: return null
        for (key in keys) {
            when (val v = obj[key]) {
                is Number -> return v.toInt()
                is String -> v.toIntOrNull()?.let { return it }
                else -> Unit
            }
        }
        return null
    }

    /**
     * A string is read first as exactly "true" or "false" (case-sensitive), then as an integer.
     * "1" gives true, and "yes" is skipped so the next key is tried. Numbers are truncated before
     * being compared with zero, so 0.5 gives false.
     */
    fun toBoolean(value: Any?, vararg keys: String): Boolean? {
        val obj = value as? Map<*, *> ?: return null
        for (key in keys) {
            when (val v = obj[key]) {
                is Boolean -> return v
                is Number -> return v.toInt() != 0
                is String -> {
                    v.toBooleanStrictOrNull()?.let { return it }
                    v.toIntOrNull()?.let { return it != 0 }
                }
                else -> Unit
            }
        }
        return null
    }

    private val gson: Gson = Gson()

    /** Procura a lista em "data", depois nas chaves dentro de "data" e por fim na raiz. */
    private fun findArray(data: JsonObject?, vararg keys: String): JsonArray? {
        if (data == null) return null
        // An array directly under "data" is returned before any of the caller's keys is looked at.
        val directCandidates = listOf(getArray(data, "data"))
        directCandidates.firstOrNull { it != null }?.let { return it }
        val nested = getObject(data, "data")
        if (nested != null) {
            // Keys inside "data" are tried in the caller's order before the same keys at the root.
            keys.firstNotNullOfOrNull { key -> getArray(nested, key) }?.let { return it }
        }
        keys.firstNotNullOfOrNull { key -> getArray(data, key) }?.let { return it }
        return null
    }

    private fun getArray(obj: JsonObject, key: String): JsonArray? {
        // Null when the key is absent or holds another JSON type, explicit JSON null included.
        val el = obj.get(key) ?: return null
        return el.takeIf { it.isJsonArray }?.asJsonArray
    }

    private fun getObject(obj: JsonObject, key: String): JsonObject? {
        // Null when the key is absent or holds another JSON type, explicit JSON null included.
        val el = obj.get(key) ?: return null
        return el.takeIf { it.isJsonObject }?.asJsonObject
    }

    private fun hasAnyKey(obj: JsonObject, vararg keys: String): Boolean {
        return keys.any { obj.has(it) }
    }

    /**
     * One listed key is enough, and its value is not inspected.
     */
    private fun looksLikeUser(obj: JsonObject): Boolean {
        return hasAnyKey(
            obj,
            "id", "_id", "email", "username", "display_name", "displayName", "name",
            "avatar_url", "avatarUrl", "profile_image", "profileImage", "profile_picture", "profilePicture",
        )
    }
}
