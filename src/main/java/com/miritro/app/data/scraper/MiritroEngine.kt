package com.miritro.app.data.scraper

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.model.StreamSource
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup

/**
 * The scraper engine: mirror bases and their health, the caches, and the members the screens,
 * the player and the downloads call. Most jobs live in the files beside this one (as extensions
 * or `*Body` functions); the members here join them.
 */
object MiritroEngine {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    private const val PREFS = "miritro_engine_prefs"

    // Snapshot state, so a screen showing them follows a saved or synced domain.
    var vegaBaseUrl: String by mutableStateOf("https://new2.vegamovies.futbol")
    var rogBaseUrl: String by mutableStateOf("https://rogmovies.onl")

    @Volatile var isVegaHealthy: Boolean = true
    @Volatile var isRogHealthy: Boolean = true

    @Volatile var cachedHomeData: LiveHomeData? = null
    @Volatile var lastHomeFetchTime: Long = 0L

    data class ImdbInfo(val poster: String, val cast: List<String>, val bio: String)

    val imdbCache: MutableMap<String, ImdbInfo> = ConcurrentHashMap()
    val seriesSeasonsCache: MutableMap<String, List<SeasonItem>> = ConcurrentHashMap()
    val streamResolutionCache: MutableMap<String, String> = ConcurrentHashMap()
    val resolvedQualitiesCache: MutableMap<String, List<QualityOption>> = ConcurrentHashMap()

    private var adminScraperAlert: ((type: String, domain: String, message: String) -> Unit)? = null

    /** Loads the mirror bases saved by the last domain sync and warms MovieBox's token. */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString("cached_vega_base", null)?.takeIf { it.startsWith("http") }?.let { vegaBaseUrl = it }
        prefs.getString("cached_rog_base", null)?.takeIf { it.startsWith("http") }?.let { rogBaseUrl = it }
        MovieboxEngine.prewarm(context)
    }

    fun setOnAdminScraperAlert(callback: (type: String, domain: String, message: String) -> Unit) {
        adminScraperAlert = callback
    }

    fun markDomainSuccess(key: String) {
        if (key == "vegamovies") isVegaHealthy = true else isRogHealthy = true
    }

    /** A mirror stopped answering: mark it down and tell the admin (once per outage). */
    fun markDomainFailure(key: String) {
        val wasHealthy = if (key == "vegamovies") isVegaHealthy else isRogHealthy
        if (key == "vegamovies") isVegaHealthy = false else isRogHealthy = false
        val domain = if (key == "vegamovies") vegaBaseUrl else rogBaseUrl
        if (wasHealthy) adminScraperAlert?.invoke("DOMAIN_DOWN", domain, "$key is not responding")
    }

    suspend fun updateScraperDomainLive(sourceKey: String, newDomain: String, context: Context?): Boolean =
        com.miritro.app.data.scraper.updateScraperDomainLive(newDomain, sourceKey, context)

    suspend fun fetchRealOrMovieboxEpisodes(media: MediaItem): List<SeasonItem> =
        com.miritro.app.data.scraper.fetchRealOrMovieboxEpisodes(media)

    suspend fun mbSearch(q: String): List<MediaItem> = movieboxSearch(q)

    suspend fun rogSearch(q: String, keywords: List<String>): List<MediaItem> = searchRogDeferredBody(q, keywords)

    suspend fun resolveStreamUrlRace(
        url: String, title: String, episodeNum: Int, seasonNum: Int, isSeries: Boolean, qualityPref: String, sourceSite: String = ""
    ): String = resolveStreamUrlRaceBody(url, title, seasonNum, episodeNum, qualityPref, isSeries)

    suspend fun resolveVCloudDirect(url: String): StreamSource = withContext(Dispatchers.IO) { resolveVCloudDirectBody(url) }

    suspend fun resolveZipToDirectCdn(hubUrl: String, titleQuery: String): String =
        withContext(Dispatchers.IO) { resolveZipToDirectCdnBody(hubUrl, titleQuery) }

    private fun get(url: String, referer: String): String? {
        val req = Request.Builder().url(url)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            .header("Referer", referer).build()
        client.newCall(req).execute().use { return if (it.isSuccessful) it.body?.string() else null }
    }

    private val QUALITY_REGEX = Regex("(?i)2160p|4k|1080p|720p|480p")

    /**
     * Seasons of a mirror post: each nexdrive link (not a zip/batch/pack) under a heading naming a
     * season and quality lists that season's episodes in order; one quality per link.
     */
    suspend fun scrapeRogMoviesSeriesSeasons(media: MediaItem, cleanTitle: String): List<SeasonItem> = withContext(Dispatchers.IO) {
        val postUrl = media.targetUrl
        if (!postUrl.startsWith("http")) return@withContext emptyList()
        val referer = if (postUrl.contains("rog")) rogBaseUrl else vegaBaseUrl
        val html = get(postUrl, referer) ?: return@withContext emptyList()
        val doc = Jsoup.parse(html, postUrl)
        val bySeason = sortedMapOf<Int, MutableMap<Int, MutableList<QualityOption>>>()
        var heading = ""
        for (el in doc.select("h2, h3, h4, h5, a[href*=nexdrive]")) {
            if (el.tagName() != "a") { heading = el.text(); continue }
            val text = el.text().lowercase()
            val href = el.attr("abs:href")
            if (text.contains("zip") || text.contains("batch") || text.contains("pack") || href.endsWith(".zip")) continue
            val season = extractSeasonNumber(heading) ?: extractSeasonNumber(media.title) ?: 1
            val quality = QUALITY_REGEX.find("$heading ${el.text()}")?.value ?: "720p"
            inspectNexdriveEpisodes(href, postUrl).forEachIndexed { i, link ->
                bySeason.getOrPut(season) { sortedMapOf() }.getOrPut(i + 1) { mutableListOf() }.add(
                    QualityOption(quality, "", link, href, if (link.contains("vcloud")) "V-Cloud (Ultra Fast)" else "G-Direct (Instant)")
                )
            }
        }
        bySeason.map { (s, eps) ->
            SeasonItem(
                seasonNumber = s,
                episodes = eps.map { (n, qs) -> EpisodeItem(n, "Episode $n", qualities = qs.sortedWith(QualityDescendingComparator())) },
                title = "Season $s",
                postUrl = postUrl
            )
        }
    }

    /**
     * Turns a post, nexdrive, vcloud, fastdl, hubcloud or gpdl link into a playable URL ("" when
     * none). On a post page the link whose label matches [qualityPref] is tried first; for a
     * series the episode's link of the season is taken.
     */
    suspend fun resolveStreamUrl(url: String, title: String, episodeNum: Int, seasonNum: Int, isSeries: Boolean, qualityPref: String): String = withContext(Dispatchers.IO) {
        val u = url.trim()
        try {
            when {
                isDirectPlayableMedia(u) -> return@withContext u
                u.contains("vcloud") -> return@withContext resolveVCloudDirect(u).playUrl
                u.contains("fastdl") -> return@withContext resolveFastDLDirect(u)
                u.contains("hubcloud") -> return@withContext resolveHubCloudStream(u)
                u.contains("gpdl") -> return@withContext resolveGpdlStream(u, u)
                u.contains("nexdrive") -> {
                    val links = inspectNexdriveEpisodes(u, vegaBaseUrl)
                    val pick = if (isSeries && links.size > 1) links.getOrNull(episodeNum - 1) else links.firstOrNull()
                    return@withContext pick?.let { resolveStreamUrl(it, title, episodeNum, seasonNum, false, qualityPref) } ?: ""
                }
                !u.startsWith("http") -> return@withContext ""
            }
            val candidates = if (isSeries) {
                val media = MediaItem(id = u, title = title, isSeries = true, targetUrl = u)
                val season = scrapeRogMoviesSeriesSeasons(media, cleanBaseSeriesTitle(title))
                    .let { ss -> ss.firstOrNull { it.seasonNumber == seasonNum } ?: ss.firstOrNull() }
                season?.episodes?.firstOrNull { it.episodeNumber == episodeNum }?.qualities
                    ?.sortedByDescending { qualityPref.isNotBlank() && it.quality.contains(qualityPref.take(4), true) }
                    ?.map { it.streamUrl } ?: emptyList()
            } else {
                val doc = Jsoup.parse(get(u, u) ?: return@withContext "", u)
                doc.select("a[href]").filter {
                    val h = it.attr("abs:href")
                    (h.contains("nexdrive") || h.contains("vcloud") || h.contains("fastdl") || h.contains("hubcloud")) && !h.endsWith(".zip")
                }.sortedWith(StreamSortComparator(qualityPref.contains("4k", true) || qualityPref.contains("2160"), false))
                    .sortedByDescending { qualityPref.isNotBlank() && it.text().contains(qualityPref.take(4), true) }
                    .map { it.attr("abs:href") }
            }
            for (c in candidates.distinct()) {
                val r = resolveStreamUrl(c, title, episodeNum, seasonNum, false, qualityPref)
                if (r.startsWith("http") && isDirectPlayableMedia(r)) return@withContext r
            }
        } catch (e: Exception) {
            android.util.Log.w("MiritroEngine", "resolveStreamUrl: ${e.message}")
        }
        ""
    }

    private val MEDIA_EXT = Regex("(?i)\\.(mp4|mkv|m3u8|webm|avi|mov|ts|mpd)(\\?|$|#)")
    private val CDN_HOSTS = listOf("r2.dev", "r2.cloudflarestorage.com", "storage.googleapis.com", "bunker.monster", "pixeldrain.com/api/file")

    /** A URL the player can open as it is: a media file, or a file on a known CDN. */
    fun isDirectPlayableMedia(url: String): Boolean {
        val u = url.trim()
        if (!u.startsWith("http")) return u.startsWith("zip://")
        return MEDIA_EXT.containsMatchIn(u.substringBefore('#')) || CDN_HOSTS.any { u.contains(it, true) }
    }

    /** A file served straight from a CDN (a zip archive included), not a host page. */
    fun isDirectCdnFile(url: String): Boolean {
        val u = url.trim()
        if (!u.startsWith("http")) return false
        val path = u.substringBefore('?').lowercase()
        return CDN_HOSTS.any { u.contains(it, true) } || Regex("\\.(zip|mkv|mp4|avi|webm)$").containsMatchIn(path)
    }

    private val R2_REGEX = Regex("https?://[^\\s\"'<>]*(?:\\.r2\\.dev|r2\\.cloudflarestorage\\.com)/[^\\s\"'<>]+")

    /** The first r2.dev / r2.cloudflarestorage.com link in a page ("" when none). */
    fun extractCleanR2FromHtml(html: String, baseUrl: String): String =
        R2_REGEX.find(html)?.value?.replace("&amp;", "&")?.replace(" ", "%20")?.trim() ?: ""

    fun getCachedQualities(key: String): List<QualityOption> =
        resolvedQualitiesCache[key] ?: resolvedQualitiesCache[key.lowercase().trim()]
            ?: MovieboxEngine.getCachedQualities(key)

    /** Forgets resolutions made for [key] (a title or a URL), so the next play resolves again. */
    fun invalidateStreamCache(key: String) {
        if (key.isBlank()) return
        streamResolutionCache.keys.removeAll { it == key || it.startsWith("$key|") || it.contains("|$key|") }
        resolvedQualitiesCache.remove(key)
    }

    fun getRealQualitiesForMedia(media: MediaItem): List<QualityOption> =
        media.qualityOptions.ifEmpty { getCachedQualities(media.title) }
            .ifEmpty { extractRealQualities(media.title, "", media.isSeries, media.duration) }

    fun getSampleQualities(): List<QualityOption> = extractRealQualities("1080p 720p 480p")

    /** Seasons already fetched for this media (by its title), without network. */
    fun getSeasonsForMedia(media: MediaItem): List<SeasonItem> {
        if (!media.isSeries) return emptyList()
        val clean = cleanBaseSeriesTitle(media.title).lowercase().trim()
        return seriesSeasonsCache[clean] ?: seriesSeasonsCache[media.title.lowercase().trim()]
            ?: seriesSeasonsCache["mb_$clean"] ?: emptyList()
    }

    fun getRealEpisodeQualities(duration: String): List<QualityOption> {
        val min = parseDurationMinutes(duration).coerceIn(15, 120)
        return listOf(
            QualityOption("1080p FHD", "${(min * 9.5).toInt()} MB", ""),
            QualityOption("720p HD", "${(min * 5.5).toInt()} MB", ""),
            QualityOption("480p SD", "${(min * 2.8).toInt()} MB", "")
        )
    }

    private val SERIES_REGEX = Regex("(?i)\\b(season|series|episodes?|s\\d{1,2}\\s*e\\d{1,3}|s\\d{1,2})\\b")

    fun inferIsSeries(
        title: String, rawTitle: String = title, overview: String = "", targetUrl: String = "",
        genres: List<String> = emptyList(), duration: String = ""
    ): Boolean =
        SERIES_REGEX.containsMatchIn(title) || SERIES_REGEX.containsMatchIn(rawTitle) ||
            targetUrl.contains("season", true) || targetUrl.contains("web-series", true) ||
            genres.any { it.contains("Series", true) || it.contains("TV", false) } ||
            duration.contains("Episode", true) || overview.contains("web series", true)

    /** The qualities a release names (2160p/4K, 1080p, 720p, 480p), best first, with sizes estimated from the duration. */
    fun extractRealQualities(rawTitle: String, pageText: String = "", isSeries: Boolean = false, duration: String = ""): List<QualityOption> {
        val text = "$rawTitle $pageText"
        val min = parseDurationMinutes(duration).let { if (it <= 0) (if (isSeries) 45 else 135) else it }
        val found = listOf(
            Triple("4K Ultra HD", Regex("(?i)2160p|\\b4k\\b"), 16.0),
            Triple("1080p FHD", Regex("1080p"), 9.5),
            Triple("720p HD", Regex("720p"), 5.5),
            Triple("480p SD", Regex("480p"), 2.8)
        ).filter { it.second.containsMatchIn(text) }
        return found.map { (label, _, mbPerMin) ->
            val mb = (min * mbPerMin).toInt()
            QualityOption(label, if (mb >= 1024) String.format("%.1f GB", mb / 1024.0) else "$mb MB", "")
        }
    }

    private val NOISE_REGEX = Regex(
        "(?i)[(\\[]?\\b(19|20)\\d{2}\\b.*|\\[.*|\\b(hindi|dual audio|multi audio|org|web-?dl|webrip|hdrip|bluray|hdtc|hdcam|480p|720p|1080p|2160p|4k|x264|x265|hevc|esubs?|complete|all episodes)\\b.*"
    )

    /** "Download Stree 2 (2024) Hindi 1080p WEB-DL" -> "Stree 2"; a season is kept ("Mirzapur Season 3"). */
    fun cleanMovieTitle(raw: String): String {
        val noPrefix = raw.replace(Regex("^(?i)(download|watch)\\s+"), "").trim()
        val season = Regex("(?i)\\bseason\\s*0*(\\d+)|\\bs0*(\\d{1,2})(?=\\s*e?\\d*\\b)").find(noPrefix)
        var clean = noPrefix.replace(Regex("(?i)[(\\[]?\\b(season\\s*\\d+|s\\d{1,2})\\b.*"), "")
            .replace(NOISE_REGEX, "").trim().trimEnd('-', ':', '|', '(', '[', '–', ' ').trim()
        if (clean.isEmpty()) clean = noPrefix
        val n = season?.let { it.groupValues[1].ifEmpty { it.groupValues[2] } }
        return if (n != null && !clean.contains("season", true)) "$clean Season ${n.toInt()}" else clean
    }

    /** "Mirzapur Season 3" / "Mirzapur S03E01" -> "Mirzapur". */
    fun cleanBaseSeriesTitle(title: String): String =
        cleanMovieTitle(title).replace(Regex("(?i)[(\\[]?\\b(season\\s*\\d+|s\\d{1,2}(e\\d+)?)\\b.*"), "")
            .trim().trimEnd('-', ':', '|', '(', ' ').trim().ifEmpty { title.trim() }

    fun extractYear(raw: String): String = Regex("\\b(19|20)\\d{2}\\b").find(raw)?.value ?: ""

    fun extractSeasonNumber(title: String): Int? =
        Regex("(?i)\\bseason\\s*0*(\\d{1,2})|\\bs0*(\\d{1,2})(?:\\s*e\\d+)?\\b").find(title)
            ?.let { (it.groupValues[1].ifEmpty { it.groupValues[2] }).toIntOrNull() }

    /** "2h 15m" -> 135, "45m"/"45 min" -> 45, "" -> 0. */
    fun parseDurationMinutes(d: String): Int {
        val h = Regex("(\\d+)\\s*h").find(d)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        val m = Regex("(\\d+)\\s*m").find(d)?.groupValues?.get(1)?.toIntOrNull()
        if (h == 0 && m == null) return d.trim().toIntOrNull() ?: 0
        return h * 60 + (m ?: 0)
    }

    private fun catalogMatch(title: String): MediaItem? {
        val key = canonicalBannerKey(title)
        return MiritroCatalog.allCatalog.firstOrNull { key.isNotEmpty() && canonicalBannerKey(it.title) == key }
    }

    fun inferGenres(title: String, isSeries: Boolean): List<String> {
        catalogMatch(title)?.genres?.takeIf { it.isNotEmpty() }?.let { return it }
        val t = title.lowercase()
        val genres = listOfNotNull(
            "Horror".takeIf { Regex("horror|ghost|stree|bhool|haunt|conjuring").containsMatchIn(t) },
            "Comedy".takeIf { Regex("comedy|golmaal|housefull|dhamaal").containsMatchIn(t) },
            "Romance".takeIf { Regex("love|ishq|pyaar|romance").containsMatchIn(t) },
            "Crime".takeIf { Regex("crime|gang|mafia|murder|mirzapur").containsMatchIn(t) },
            "Animation".takeIf { t.contains("anime") || t.contains("animated") }
        )
        return genres.ifEmpty { if (isSeries) listOf("Drama", "Thriller") else listOf("Action", "Drama") }
    }

    fun inferArtists(title: String): List<String> = catalogMatch(title)?.artists ?: emptyList()

    fun getFallbackPosterForTitle(title: String): String =
        catalogMatch(title)?.posterUrl?.takeIf { it.isNotBlank() }
            ?: "https://via.placeholder.com/500x750.png?text=${URLEncoder.encode(title, "UTF-8")}"

    private val WP_SIZE = Regex("-\\d{2,4}x\\d{2,4}(?=\\.(jpe?g|png|webp)\\b)")

    /** Asks for the full-size poster: WordPress thumbnails lose their size suffix, IMDb/TMDB get a larger size. */
    fun sanitizeHighResImageUrl(url: String): String = url.trim().replace(WP_SIZE, "")
        .replace(Regex("\\._V1_[^/]*?\\.(jpe?g|png)$"), "._V1_QL75_UX500_.$1")
        .replace(Regex("image\\.tmdb\\.org/t/p/w\\d+/"), "image.tmdb.org/t/p/w500/")

    fun sanitizeHighResBackdropUrl(url: String): String = url.trim().replace(WP_SIZE, "")
        .replace(Regex("\\._V1_[^/]*?\\.(jpe?g|png)$"), "._V1_QL75_UX1280_.$1")
        .replace(Regex("image\\.tmdb\\.org/t/p/w\\d+/"), "image.tmdb.org/t/p/w1280/")

    fun canonicalBannerKey(title: String): String =
        cleanBaseSeriesTitle(title).lowercase().replace(Regex("[^a-z0-9]"), "")

    fun getTaglineForTitle(title: String): String =
        catalogMatch(title)?.overview?.substringBefore(". ")?.takeIf { it.length in 1..120 } ?: ""

    private fun text(m: MediaItem) = "${m.title} ${m.genres.joinToString(" ")} ${m.primaryGenre} ${m.overview} ${m.id}".lowercase()

    fun isAnime(m: MediaItem): Boolean =
        m.genres.any { it.equals("Anime", true) } || m.primaryGenre.equals("Anime", true) || Regex("\\banime\\b").containsMatchIn(m.title.lowercase())

    fun is2026Release(m: MediaItem): Boolean = m.year == "2026" || m.title.contains("2026")

    private val SOUTH = Regex("telugu|tamil|malayalam|kannada|tollywood|south indian")
    private val INDIAN_HINT = Regex("hindi|bollywood|mumbai|delhi|india|punjab|chennai|lahore")

    fun isTollywoodOnly(m: MediaItem): Boolean =
        m.id.startsWith("t_") || MiritroCatalog.curatedTollywood.any { it.id == m.id } || SOUTH.containsMatchIn(text(m))

    fun isPunjabiOnly(m: MediaItem): Boolean =
        m.id.startsWith("p_") || MiritroCatalog.curatedPunjabi.any { it.id == m.id } || text(m).contains("punjabi")

    fun isIndianCinema(m: MediaItem): Boolean =
        isTollywoodOnly(m) || isPunjabiOnly(m) || INDIAN_HINT.containsMatchIn(text(m))

    fun isBollywoodOnly(m: MediaItem): Boolean = isIndianCinema(m) && !isTollywoodOnly(m) && !isPunjabiOnly(m)

    fun isHollywoodOrInternational(m: MediaItem): Boolean = !isIndianCinema(m) || text(m).contains("hollywood") || text(m).contains("english")

    fun isHollywoodOnly(m: MediaItem): Boolean = !isIndianCinema(m)
}
