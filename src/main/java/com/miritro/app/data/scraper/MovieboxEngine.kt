/*
 * Resolves streaming links and metadata for titles by first getting a session token from a remote
 * web API, then handing search, stream, audio-version and season lookups to top-level functions,
 * each run on the IO dispatcher. One shared OkHttp client and two concurrent maps hold per-session
 * state. The token and player domain live in volatile fields, and the token is also stored in
 * shared preferences. prewarm should run first: it stores the application context that token
 * persistence needs, restores saved values and starts a background token fetch. invalidateToken
 * clears the token so the next ensureToken call fetches a new one.
 */
package com.miritro.app.data.scraper

import android.content.Context

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * A singleton, so the client, caches and token are shared by every caller in the process.
 */
object MovieboxEngine {

    // ---- Connection pool — reused across ALL calls in this session ----
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .connectionPool(ConnectionPool(8, 5, TimeUnit.MINUTES))
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .followRedirects(true)
        .retryOnConnectionFailure(true)
        .build()

    private const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36"

    // ---- In-session caches ----
    internal val streamCache = ConcurrentHashMap<String, MovieboxStreamResult>()
    /**
     * Keyed by the cleaned, lowercased title, as getCachedAudioVersions reads it. streamCache keys
     * are read by getCachedQualities in the form title|episode-or-movie|quality.
     */
    internal val audioVersionsCache = ConcurrentHashMap<String, List<MovieboxAudioVersion>>()

    private const val PREFS_NAME = "moviebox_engine_prefs"
    private const val PREF_TOKEN = "jwt_token"
    private const val PREF_DOMAIN = "player_domain"
    private const val DEFAULT_PLAYER_DOMAIN = ""

    /**
     * Null until prewarm runs. Every preference write uses safe calls, so nothing is persisted
     * before then.
     */
    internal var appContext: Context? = null
    
    /**
     * Volatile so that values written by the background IO coroutine are seen by other threads.
     */
    @Volatile
    internal var cachedToken: String? = null
    @Volatile
    internal var cachedDomain: String = DEFAULT_PLAYER_DOMAIN

    fun prewarm(context: Context) {
        appContext = context.applicationContext
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedToken = prefs.getString(PREF_TOKEN, "")
            val savedDomain = prefs.getString(PREF_DOMAIN, "")

            if (!savedToken.isNullOrEmpty()) cachedToken = savedToken
            // A saved domain is taken only if it starts with "http"; otherwise the empty default
            // stays.
            if (!savedDomain.isNullOrEmpty() && savedDomain.startsWith("http")) cachedDomain = savedDomain

            // Fire-and-forget scope not tied to any lifecycle. The domain lookup runs only when a
            // token came back.
            CoroutineScope(Dispatchers.IO).launch {
                val token = ensureToken()
                if (token.isNotEmpty()) getPlayerDomain(token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears both the memory copy and the persisted copy. Preference failures are ignored, and
     * cachedDomain is left as is.
     */
    fun invalidateToken() {
        cachedToken = null
        try {
            appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.edit()?.remove(PREF_TOKEN)?.apply()
        } catch (e: Exception) {}
    }

    /**
     * Returns the cached token without network use. Otherwise it tries each candidate in order,
     * reading a JSON "token" field from the x-user header and then a token= cookie. The first
     * non-empty value is cached, persisted and returned. If every candidate fails, it returns an
     * empty string.
     */
    internal suspend fun ensureToken(): String = withContext(Dispatchers.IO) {
        if (!cachedToken.isNullOrEmpty()) return@withContext cachedToken!!

        val dom = cachedDomain.ifEmpty { DEFAULT_PLAYER_DOMAIN }
        val hostTry = dom.removePrefix("https://").removePrefix("http://").trimEnd(*charArrayOf())

        // Custom domain first, public API as fallback
        val tokenCandidates = listOf(
            Pair(
                "$dom/wefeed-h5api-bff/home?host=$hostTry",
                "$dom/"
            ),
            Pair(
                "https://h5-api.aoneroom.com/wefeed-h5api-bff/home?host=moviebox.ph",
                "https://moviebox.ph/"
            )
        )

        var tokenResult = ""
        for ((urlRaw, refRaw) in tokenCandidates) {
            val apiUrl = urlRaw
            val ref = refRaw
            try {
                val request = Request.Builder()
                    .url(apiUrl)
                    .header("User-Agent", USER_AGENT)
                    .header("Referer", ref)
                    .header("Origin", ref.trimEnd(*charArrayOf()))
                    .header("X-Client-Info", "{\"timezone\":\"Asia/Dhaka\"}")
                    .header("X-Request-Lang", "")
                    .header("Accept", "application/json")
                    .build()

                val resp = client.newCall(request).execute()
                val xUser = resp.headers["x-user"]
                if (!xUser.isNullOrEmpty()) {
                    // A malformed header throws JSONException, which the catch turns into a move
                    // to the next candidate without checking cookies.
                    val token = JSONObject(xUser).optString("token", "")
                    if (token.isNotEmpty()) {
                        tokenResult = token
                        cachedToken = tokenResult
                        appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            ?.edit()?.putString(PREF_TOKEN, tokenResult)?.apply()
                        return@withContext tokenResult
                    }
                }

                // OkHttp's header lookup returns only the last Set-Cookie value, so only that one
                // is searched.
                val setCookie = resp.headers["set-cookie"] ?: ""
                val m = Pattern.compile("token=([^;]+)").matcher(setCookie)
                if (m.find()) {
                    tokenResult = m.group(1) ?: ""
                    if (tokenResult.isNotEmpty()) {
                        cachedToken = tokenResult
                        appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            ?.edit()?.putString(PREF_TOKEN, tokenResult)?.apply()
                        return@withContext tokenResult
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return@withContext cachedToken ?: tokenResult
    }

    internal suspend fun getPlayerDomain(token: String): String = withContext(Dispatchers.IO) {
        getPlayerDomainBody(token)
    }

    suspend fun search(query: String): List<MediaItem> = withContext(Dispatchers.IO) {
        movieboxSearch(query)
    }

    /**
     * A case-insensitive substring test, so "Official Trailer 2" matches, and so does any longer
     * word containing a keyword. Blank text returns false.
     */
    fun isTrailerOrTeaser(text: String): Boolean {
        if (text.isBlank()) return false
        val lower = text.lowercase(Locale.ROOT)
        return lower.contains("trailer") ||
            lower.contains("teaser") ||
            lower.contains("promo") ||
            lower.contains("preview") ||
            lower.contains("glimpse") ||
            lower.contains("sample") ||
            lower.contains("sneak peek") ||
            lower.contains("motion poster") ||
            lower.contains("announcement video") ||
            lower.contains("speaks to the cast") ||
            lower.contains("interview") ||
            lower.contains("behind the scenes") ||
            lower.contains("making of") ||
            lower.contains("featurette") ||
            lower.contains("special feature")
    }

    suspend fun resolveMovieboxStream(
        title: String,
        isSeries: Boolean = false,
        seasonNum: Int = 1,
        episodeNum: Int = 1,
        qualityPref: String = "",
        knownSubjectId: String? = null,
        knownDetailPath: String? = null
    ): MovieboxStreamResult? = withContext(Dispatchers.IO) {
        // The fully qualified name reaches the top-level function. A bare name inside the object
        // would resolve to this member and call itself. The arguments are reordered to match that
        // function.
        com.miritro.app.data.scraper.resolveMovieboxStream(title, knownSubjectId, knownDetailPath, seasonNum, episodeNum, isSeries, qualityPref)
    }

    /**
     * Reads the cache only, with no network call, and returns the first non-empty quality list it
     * finds. For a series, season 2 episode 3 gives the middle key part "23"; movies use "movie".
     */
    fun getCachedQualities(
        title: String,
        isSeries: Boolean = false,
        seasonNum: Int = 1,
        episodeNum: Int = 1
    ): List<QualityOption> {
        val clean = cleanSearchQuery(title)
        for (q in listOf("", "", "", "")) {
            val key = clean.lowercase(Locale.ROOT) + "|" +
                (if (isSeries) "" + seasonNum + "" + episodeNum else "movie") + "|" + q
            val result = streamCache[key]
            if (result != null && result.qualities.isNotEmpty()) {
                return result.qualities
            }
        }
        return emptyList()
    }

    /**
     * Returns an empty list when fetchAudioVersions has not filled this title yet.
     */
    fun getCachedAudioVersions(title: String): List<MovieboxAudioVersion> {
        val key = cleanSearchQuery(title).lowercase(Locale.ROOT)
        return audioVersionsCache[key] ?: emptyList()
    }

    suspend fun fetchAudioVersions(title: String): List<MovieboxAudioVersion> = withContext(Dispatchers.IO) {
        fetchAudioVersionsBody(title)
    }

    suspend fun resolveSpecificMovieboxAudioStream(
        version: MovieboxAudioVersion,
        isSeries: Boolean,
        seasonNum: Int,
        episodeNum: Int,
        qualityPref: String = ""
    ): MovieboxStreamResult? = withContext(Dispatchers.IO) {
        resolveSpecificMovieboxAudioStreamBody(version, isSeries, seasonNum, episodeNum, qualityPref)
    }

    suspend fun fetchSeriesSeasons(
        title: String,
        knownDetailPath: String? = null,
        knownSubjectId: String? = null
    ): List<SeasonItem> = withContext(Dispatchers.IO) {
        fetchSeriesSeasonsBody(title, knownDetailPath, knownSubjectId)
    }

    /**
     * Lowercases first, then removes phrases such as "tamil dubbed" (whitespace optional), so
     * dubbed and plain titles reduce toward the same base.
     */
    internal fun getBaseTitle(t: String): String {
        return t.lowercase(Locale.ROOT)
            .replace(Regex(""), "")
            .replace(Regex(""), "")
            .replace(Regex("(?i)(hindi|tamil|telugu|bengali|malayalam|kannada|japanese|korean|spanish|english)\\s*dubbed"), "")
            .replace(Regex(""), "")
            .replace(Regex(""), "")
            .trim()
    }

    /**
     * Strips a leading "Download" or "Watch" with any trailing separators. It then cuts everything
     * from a "season N" or "s N" word onward, so "Watch: Show S2 E5" becomes "Show" before the
     * remaining replacements and trim.
     */
    internal fun cleanSearchQuery(query: String): String {
        return query
            .replace(Regex("^(?:Download|Watch)[\\s*~\\-:]*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("(?i)\\s*\\b(?:season|s)\\s*\\d+.*"), "")
            .replace(Regex(""), " ")
            .replace(Regex(""), " ")
            .trim()
    }
}
