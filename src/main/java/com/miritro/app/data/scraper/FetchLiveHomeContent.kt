/*
 * Builds the home screen by scraping poster-card listing pages from two sites with OkHttp and
 * Jsoup, turning each card into a MediaItem, merging these with the bundled MiritroCatalog and
 * sorting the result into banner rows and category rows. The extension reads and writes
 * MiritroEngine's cachedHomeData and lastHomeFetchTime, so a call inside the two-hour window
 * returns the stored LiveHomeData without network work unless forceRefresh is set. Every request
 * blocks and runs on Dispatchers.IO. Request and parse errors are caught per page, so a failing
 * source only shrinks the pool. Double.format supplies one-decimal rating text.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.HeroBannerItem
import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

/**
 * Runs four scraping passes in a fixed order and then derives every row from the collected items.
 * The order matters because each later distinctBy keeps the first occurrence, so earlier passes
 * win title clashes over later passes and over the catalog.
 */
suspend fun MiritroEngine.fetchLiveHomeContent(forceRefresh: Boolean = false): LiveHomeData = withContext(Dispatchers.IO) {
    val now = System.currentTimeMillis()
    // The window is 2 * 60 * 60 * 1000 = 7,200,000 ms. Age is measured from the `now` captured at
    // the start of the previous build, not at its end. A null cache or forceRefresh=true goes
    // straight to scraping.
    if (!forceRefresh && cachedHomeData != null && (now - lastHomeFetchTime < 2 * 60 * 60 * 1000L)) { // 2 hours cache
        return@withContext cachedHomeData!!
    }

    // Collects every accepted card from all passes in scrape order. It feeds both the merged list
    // and the banner pool.
    val items = mutableListOf<MediaItem>()
    // Despite its name this list is not capped. It gets page-1 cards from the first two passes
    // plus every card from the year listing and category pages, and it leads both the banner pool
    // and the release row.
    val top10 = mutableListOf<MediaItem>()

    // 1. Fetch a dynamic expansive pool from Vegamovies (Pages 1 to 3)
    for (page in 1..3) {
        // Each page has its own try, so an error on page 2 still lets page 3 run. Only a page-1
        // failure, whether an unsuccessful status or an exception, is reported through
        // markDomainFailure.
        try {
            val BaseUrl = vegaBaseUrl
            // Page 1 is the bare base URL and later pages use a /page/N/ path, so page 3 becomes
            // "<base>/page/3/".
            val url = if (page == 1) BaseUrl else "$BaseUrl/page/$page/"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()
            // execute() blocks the thread, which is why the whole body sits inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // Success is reported for every successful page, while failure is reported only
                // for page 1.
                MiritroEngine.markDomainSuccess("vegamovies")
                // A missing body is parsed as an empty document, which yields no cards instead of
                // an error.
                val html = response.body?.string() ?: ""
                val doc = Jsoup.parse(html)
                // A card is skipped when it has no .poster-title child, when its trimmed title is
                // empty, or when MovieboxEngine.isTrailerOrTeaser rejects the title.
                for (card in doc.select("div.poster-card")) {
                    val titleEl = card.selectFirst(".poster-title") ?: continue
                    val rawTitle = titleEl.text().trim()
                    if (rawTitle.isEmpty() || MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue
                    
                    val cleanTitle = cleanMovieTitle(rawTitle)
                    val imgEl = card.selectFirst("img")
                    // The poster source is tried in order: data-src, then src, then
                    // getFallbackPosterForTitle. takeIf turns an empty attribute into null so the
                    // chain moves on.
                    val posterUrl = imgEl?.attr("data-src")?.takeIf { it.isNotEmpty() }
                        ?: imgEl?.attr("src")?.takeIf { it.isNotEmpty() }
                        ?: getFallbackPosterForTitle(cleanTitle)
                        
                    val parentEl = card.parent()
                    // The link is taken only when the card's direct parent is an anchor; otherwise
                    // targetUrl stays empty. Jsoup.parse receives no base URI here, so abs:href
                    // returns an empty string for relative links.
                    val href = if (parentEl?.tagName() == "a") parentEl.attr("abs:href") else ""
                    
                    // The badge falls back to "HD" both when the element is missing and when its
                    // trimmed text is empty.
                    val qualityText = card.selectFirst(".poster-quality")?.text()?.trim()?.ifEmpty { "HD" } ?: "HD"
                    // This is a case-insensitive keyword test on the raw title, so "Show Season 2"
                    // or "EPISODE 5" counts as a series.
                    val isSeries = rawTitle.contains("Season", ignoreCase = true) || rawTitle.contains("Series", ignoreCase = true) || rawTitle.contains("Episode", ignoreCase = true)
                    
                    val yearStr = extractYear(rawTitle)
                    
                    val inferredGenres = inferGenres(cleanTitle, isSeries)
                    val inferredArtists = inferArtists(cleanTitle)
                    // Duration is a fixed label per type, not read from the page, and it is also
                    // passed to extractRealQualities.
                    val duration = if (isSeries) "8 Episodes" else "2h 15m"
                    val realQualities = extractRealQualities(rawTitle, "", isSeries, duration)
                    
                    // The id is a prefix plus the lowercased clean title with each character
                    // outside a–z and 0–9 replaced by an underscore, e.g. "Night Shift: Part 2"
                    // becomes "vega_night_shift__part_2". The rating comes from String.hashCode,
                    // which is deterministic, so a title always gets the same value. The remainder
                    // by 15 ranges from −14 to 14, which gives 6.1 to 8.9; a remainder of 3 gives
                    // 7.5 + 0.3 = "7.8".
                    val finalItem = MediaItem(
                        id = "vega_${cleanTitle.lowercase().replace(Regex("[^a-z0-9]"), "_")}",
                        title = cleanTitle,
                        posterUrl = sanitizeHighResImageUrl(posterUrl),
                        backdropUrl = sanitizeHighResBackdropUrl(posterUrl),
                        rating = "${(7.5 + (cleanTitle.hashCode() % 15) / 10.0).format(1)}",
                        year = yearStr,
                        genres = inferredGenres,
                        isSeries = isSeries,
                        overview = "Watch ${cleanTitle} full ${if (isSeries) "web series" else "movie"} in HD on MiriTro with dual audio and subtitle support.",
                        sourceSite = "Miritro2",
                        targetUrl = href,
                        certificate = if (isSeries) "16+" else "U/A",
                        duration = duration,
                        qualityBadge = qualityText,
                        primaryGenre = inferredGenres.firstOrNull() ?: "Action",
                        artists = inferredArtists,
                        qualityOptions = realQualities
                    )
                    items.add(finalItem)
                    // In this pass only first-page cards reach top10; pages 2 and 3 only widen
                    // items.
                    if (page == 1) top10.add(finalItem)
                }
            } else if (page == 1) markDomainFailure("vegamovies")
        } catch (_: Exception) { if (page == 1) markDomainFailure("vegamovies") }
    }

    // 2. Fetch a dynamic expansive pool from Rogmovies (Pages 1 to 3)
    for (page in 1..3) {
        try {
            // This pass repeats the first one against rogBaseUrl. It differs in the id prefix
            // "rog_", the rating base and divisor, the fixed durations, the certificate and the
            // sourceSite "Miritro1", which the per-source lists at the end filter on.
            val BaseUrl = rogBaseUrl
            val url = if (page == 1) BaseUrl else "$BaseUrl/page/$page/"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                MiritroEngine.markDomainSuccess("rogmovies")
                val html = response.body?.string() ?: ""
                val doc = Jsoup.parse(html)
                for (card in doc.select("div.poster-card")) {
                    val titleEl = card.selectFirst(".poster-title") ?: continue
                    val rawTitle = titleEl.text().trim()
                    if (rawTitle.isEmpty()) continue
                    if (MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue
                    
                    val cleanTitle = cleanMovieTitle(rawTitle)
                    val imgEl = card.selectFirst("img")
                    val posterUrl = imgEl?.attr("data-src")?.takeIf { it.isNotEmpty() }
                        ?: imgEl?.attr("src")?.takeIf { it.isNotEmpty() }
                        ?: getFallbackPosterForTitle(cleanTitle)
                        
                    val parentEl = card.parent()
                    val href = if (parentEl?.tagName() == "a") parentEl.attr("abs:href") else ""
                    
                    val qualityText = card.selectFirst(".poster-quality")?.text()?.trim()?.ifEmpty { "HD" } ?: "HD"
                    // Series detection here goes through inferIsSeries with both the clean and the
                    // raw title, so it can disagree with the keyword test the other passes use.
                    val isSeries = inferIsSeries(cleanTitle, rawTitle)
                    
                    val yearStr = extractYear(rawTitle)
                    
                    val inferredGenres = inferGenres(cleanTitle, isSeries)
                    val inferredArtists = inferArtists(cleanTitle)
                    val duration = if (isSeries) "9 Episodes" else "2h 20m"
                    val realQualities = extractRealQualities(rawTitle, "", isSeries, duration)
                    
                    // With divisor 14 the remainder ranges from −13 to 13, so ratings fall between
                    // 6.3 and 8.9.
                    val finalItem = MediaItem(
                        id = "rog_${cleanTitle.lowercase().replace(Regex("[^a-z0-9]"), "_")}",
                        title = cleanTitle,
                        posterUrl = sanitizeHighResImageUrl(posterUrl),
                        backdropUrl = sanitizeHighResBackdropUrl(posterUrl),
                        rating = "${(7.6 + (cleanTitle.hashCode() % 14) / 10.0).format(1)}",
                        year = yearStr,
                        genres = inferredGenres,
                        isSeries = isSeries,
                        overview = "Watch ${cleanTitle} in high quality dual audio with Dolby Atmos sound on MiriTro.",
                        sourceSite = "Miritro1",
                        targetUrl = href,
                        certificate = "U/A 16+",
                        duration = duration,
                        qualityBadge = qualityText,
                        primaryGenre = inferredGenres.firstOrNull() ?: "Action",
                        artists = inferredArtists,
                        qualityOptions = realQualities
                    )
                    items.add(finalItem)
                    if (page == 1) top10.add(finalItem)
                }
            } else if (page == 1) markDomainFailure("rogmovies")
        } catch (_: Exception) { if (page == 1) markDomainFailure("rogmovies") }
    }

    // 3. Fetch the 2026 releases listing from Vegamovies
    try {
        // The year listing is fetched once, with no paging and no domain success or failure
        // reporting. Each card gets the fixed year string, goes into top10, and carries a
        // sourceSite that neither per-source filter matches. qualityOptions is not passed, so
        // MediaItem's default applies.
        val request = Request.Builder()
            .url("$vegaBaseUrl/movies-by-year/2026/")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            .build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val html = response.body?.string() ?: ""
            val doc = Jsoup.parse(html)
            for (card in doc.select("div.poster-card")) {
                val titleEl = card.selectFirst(".poster-title") ?: continue
                val rawTitle = titleEl.text().trim()
                if (rawTitle.isEmpty() || MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue

                val cleanTitle = cleanMovieTitle(rawTitle)
                val imgEl = card.selectFirst("img")
                val posterUrl = imgEl?.attr("data-src")?.takeIf { it.isNotEmpty() }
                    ?: imgEl?.attr("src")?.takeIf { it.isNotEmpty() }
                    ?: getFallbackPosterForTitle(cleanTitle)

                val parentEl = card.parent()
                val href = if (parentEl?.tagName() == "a") parentEl.attr("abs:href") else ""

                val qualityText = card.selectFirst(".poster-quality")?.text()?.trim()?.ifEmpty { "HD" } ?: "HD"
                val isSeries = rawTitle.contains("Season", ignoreCase = true) || rawTitle.contains("Series", ignoreCase = true) || rawTitle.contains("Episode", ignoreCase = true)

                val inferredGenres = inferGenres(cleanTitle, isSeries)
                val inferredArtists = inferArtists(cleanTitle)
                val duration = if (isSeries) "8 Episodes" else "2h 15m"

                // The rating base is 7.8 with divisor 15, which gives values between 6.4 and 9.2.
                val finalItem = MediaItem(
                    id = "rel2026_${cleanTitle.lowercase().replace(Regex("[^a-z0-9]"), "_")}",
                    title = cleanTitle,
                    posterUrl = sanitizeHighResImageUrl(posterUrl),
                    backdropUrl = sanitizeHighResBackdropUrl(posterUrl),
                    rating = "${(7.8 + (cleanTitle.hashCode() % 15) / 10.0).format(1)}",
                    year = "2026",
                    genres = inferredGenres,
                    isSeries = isSeries,
                    overview = "Watch ${cleanTitle} (2026) in HD with Dolby Atmos on MiriTro.",
                    sourceSite = "MiriTro 2026",
                    targetUrl = href,
                    certificate = if (isSeries) "16+" else "U/A 16+",
                    duration = duration,
                    qualityBadge = qualityText,
                    primaryGenre = inferredGenres.firstOrNull() ?: "Action",
                    artists = inferredArtists,
                )
                items.add(finalItem)
                top10.add(finalItem)
            }
        }
    } catch (_: Exception) {}

    // Scrape Rogmovies category pages (first 12 cards of each)
    try {
        // Each target has its own try, so one failing category does not stop the others. The outer
        // try only wraps list construction and the loop.
        val roguesTargets = listOf(
            "$rogBaseUrl/",
            "$rogBaseUrl/category/bollywood-movies/",
            "$rogBaseUrl/category/web-series/"
        )
        for (target in roguesTargets) {
            try {
                val req = Request.Builder().url(target).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").build()
                val res = client.newCall(req).execute()
                if (res.isSuccessful) {
                    val html = res.body?.string() ?: ""
                    val doc = Jsoup.parse(html)
                    val cards = doc.select("div.poster-card")
                    // Only the first 12 cards of each page are used; a page with fewer cards
                    // yields all of them.
                    for (card in cards.take(12)) {
                        val titleEl = card.selectFirst(".poster-title") ?: continue
                        val rawTitle = titleEl.text().trim()
                        if (rawTitle.isEmpty()) continue
                        if (MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue
                        
                        val cleanTitle = cleanMovieTitle(rawTitle)
                        val imgEl = card.selectFirst("img")
                        val posterUrl = imgEl?.attr("data-src")?.takeIf { it.isNotEmpty() }
                            ?: imgEl?.attr("src")?.takeIf { it.isNotEmpty() }
                            ?: getFallbackPosterForTitle(cleanTitle)
                        val parentEl = card.parent()
                        val href = if (parentEl?.tagName() == "a") parentEl.attr("abs:href") else ""
                        val qualityText = card.selectFirst(".poster-quality")?.text()?.trim()?.ifEmpty { "HD" } ?: "HD"
                        // Every card from the web-series category counts as a series, even when
                        // its title has no keyword.
                        val isSeries = rawTitle.contains("Season", ignoreCase = true) || 
                                       rawTitle.contains("Series", ignoreCase = true) || 
                                       rawTitle.contains("Episode", ignoreCase = true) ||
                                       target.contains("web-series")
                        
                        val inferredGenres = inferGenres(cleanTitle, isSeries)
                        val yearStr = extractYear(rawTitle)

                        // The "rog_" prefix matches the second pass, so the same clean title gets
                        // the same id from either path.
                        val id = "rog_${cleanTitle.lowercase().replace(Regex("[^a-z0-9]"), "_")}"
                        val finalItem = MediaItem(
                            id = id, title = cleanTitle, posterUrl = sanitizeHighResImageUrl(posterUrl),
                            backdropUrl = sanitizeHighResBackdropUrl(posterUrl),
                            rating = String.format("%.1f", 7.8 + (cleanTitle.hashCode() % 15) / 10.0),
                            year = yearStr, genres = inferredGenres, isSeries = isSeries,
                            overview = "Watch $cleanTitle ($yearStr) in HD with Dolby Atmos on MiriTro.",
                            sourceSite = "MiriTro", targetUrl = href, certificate = if (isSeries) "16+" else "U/A 16+",
                            duration = if (isSeries) "8 Episodes" else "2h 15m", qualityBadge = qualityText,
                            primaryGenre = inferredGenres.firstOrNull() ?: "Action",
                            artists = inferArtists(cleanTitle),
                        )
                        items.add(finalItem)
                        // Every category card joins top10 regardless of page, which can place it
                        // among the banners and at the head of the release row.
                        top10.add(finalItem)
                    }
                }
            } catch (_: Exception) {}
        }
    } catch (_: Exception) {}

    // Merge with the bundled catalog
    val combinedList = mutableListOf<MediaItem>()
    // Scraped items go in before the catalog, so when the same trimmed lowercase title occurs in
    // both, the following distinctBy keeps the scraped copy.
    combinedList.addAll(items)
    combinedList.addAll(MiritroCatalog.allCatalog)

    // De-duplicate combined list by title
    val uniqueList = combinedList.distinctBy { it.title.lowercase().trim() }.toList()

    // Banner candidates: scraped titles with a real poster, no anime, unique by non-empty banner key
    val realPool = (top10 + items)
        .filter { it.posterUrl.isNotBlank() && !it.posterUrl.contains("placeholder") && !MiritroEngine.isAnime(it) }
        .filter { canonicalBannerKey(it.title).isNotEmpty() }
        .distinctBy { canonicalBannerKey(it.title) }

    // Hero banner picks come first from the 2026 releases in the pool
    val bollywoodPick = realPool
        .filter { MiritroEngine.is2026Release(it) }
        .filter { MiritroEngine.isBollywoodOnly(it) && !MiritroEngine.isAnime(it) }
    // Both pick lists draw from the banner pool. That pool holds only scraped items whose poster
    // is not blank and has no "placeholder" substring, that are not anime and whose
    // canonicalBannerKey is non-empty, and it is unique per key. The Hollywood list also drops
    // anything isIndianCinema flags, even when isHollywoodOrInternational accepts it.
    val hollywoodPick = realPool
        .filter { MiritroEngine.is2026Release(it) }
        .filter { !MiritroEngine.isIndianCinema(it) && MiritroEngine.isHollywoodOrInternational(it) && !MiritroEngine.isAnime(it) }

    // Banners are ordered as up to 10 Bollywood release-year picks, then up to 5
    // Hollywood/international picks, then any backfill, giving at most 15 in total.
    val trendingPick = mutableListOf<MediaItem>()
    // These counters span both the first fill and the backfill, so the caps of 10 and 5 hold
    // overall.
    var usedB = 0
    var usedH = 0
    // Up to 10 Bollywood and 5 Hollywood/international picks.
    while (usedB < 10 && usedB < bollywoodPick.size) { trendingPick.add(bollywoodPick[usedB]); usedB++ }
    while (usedH < 5 && usedH < hollywoodPick.size) { trendingPick.add(hollywoodPick[usedH]); usedH++ }

    // If a category falls short, backfill it with other titles of the same category from the pool.
    if (usedB < 10) {
        // Reached only when the first fill took every release-year Bollywood item in the pool, so
        // the backfill adds Bollywood items that is2026Release did not accept, excluding any
        // already chosen. They are appended after the Hollywood picks; 7 Bollywood and 5 Hollywood
        // picks leave 3 backfill entries at positions 13–15.
        val extraB = realPool.filter { MiritroEngine.isBollywoodOnly(it) && !MiritroEngine.isAnime(it) && !trendingPick.contains(it) }
        for (i in 0 until extraB.size) {
            if (usedB >= 10) break
            trendingPick.add(extraB[i]); usedB++
        }
    }
    // The same backfill for Hollywood/international, appended after any Bollywood backfill and
    // capped so the Hollywood total stays at 5.
    if (usedH < 5) {
        val extraH = realPool.filter { !MiritroEngine.isIndianCinema(it) && MiritroEngine.isHollywoodOrInternational(it) && !MiritroEngine.isAnime(it) && !trendingPick.contains(it) }
        for (i in 0 until extraH.size) {
            if (usedH >= 5) break
            trendingPick.add(extraH[i]); usedH++
        }
    }


    // Labels follow list position, so the first banner reads "🔥 #1 TRENDING". Empty fields fall
    // back in turn: backdrop to poster, blank tagline to fixed text, empty year to a fixed year,
    // and empty targetUrl to the title as streamUrl.
    val trendingBanners = trendingPick.mapIndexed { index, item ->
        HeroBannerItem(
            id = item.id,
            title = item.title,
            chapter = "🔥 #${index + 1} TRENDING",
            backdropUrl = item.backdropUrl.ifEmpty { item.posterUrl },
            posterUrl = item.posterUrl,
            tagline = getTaglineForTitle(item.title).takeIf { it.isNotBlank() } ?: "Top Rated • Official Release",
            year = item.year.ifEmpty { "2026" },
            genre = item.primaryGenre,
            duration = item.duration,
            certificate = item.certificate,
            streamUrl = item.targetUrl.ifEmpty { item.title },
            mediaItem = item
        )
    }


    // Strict Language Categories
    val bollywoodItems = (uniqueList.filter { MiritroEngine.isBollywoodOnly(it) && !MiritroEngine.isAnime(it) } + MiritroCatalog.allCatalog.filter { MiritroEngine.isBollywoodOnly(it) && !MiritroEngine.isAnime(it) }).distinctBy { it.title.lowercase().trim() }
    // Like the Bollywood row above, each row lists matching uniqueList items first and then a
    // catalog list. distinctBy on the trimmed lowercase title then keeps the earlier, usually
    // scraped, copy.
    val southIndiaItems = (uniqueList.filter { MiritroEngine.isTollywoodOnly(it) && !MiritroEngine.isAnime(it) } + MiritroCatalog.curatedTollywood).distinctBy { it.title.lowercase().trim() }
    val punjabiItems = (uniqueList.filter { MiritroEngine.isPunjabiOnly(it) && !MiritroEngine.isAnime(it) } + MiritroCatalog.curatedPunjabi).distinctBy { it.title.lowercase().trim() }
    val hollywoodItems = (uniqueList.filter { MiritroEngine.isHollywoodOnly(it) && !MiritroEngine.isAnime(it) } + MiritroCatalog.allCatalog.filter { MiritroEngine.isHollywoodOnly(it) && !MiritroEngine.isAnime(it) }).distinctBy { it.title.lowercase().trim() }
    // top10 comes first, so scraped page-1 and category cards lead this row. topIndian10 later
    // takes its first ten.
    val releases2026Items = (top10.filter { !MiritroEngine.isAnime(it) } + uniqueList.filter { MiritroEngine.is2026Release(it) && !MiritroEngine.isAnime(it) } + MiritroCatalog.curated2026).distinctBy { it.title.lowercase().trim() }
    val movies = (uniqueList.filter { !it.isSeries && !MiritroEngine.isAnime(it) } + MiritroCatalog.curatedMovies).distinctBy { it.title.lowercase().trim() }
    // Series are separated from movies only by the isSeries flag set during scraping or held in
    // the catalog.
    val webSeriesRaw = (uniqueList.filter { it.isSeries && !MiritroEngine.isAnime(it) } + MiritroCatalog.curatedSeries).distinctBy { it.title.lowercase().trim() }
    
    // De-duplicate web series by their base series title
    val webSeriesFiltered = mutableListOf<MediaItem>()
    val processedBaseTitles = mutableSetOf<String>()
    // Keeps the first item for each base title from cleanBaseSeriesTitle. Set.add returns false on
    // a repeat, so later entries sharing a base title are skipped. Items whose base title is empty
    // are dropped entirely.
    for (item in webSeriesRaw) {
        val baseTitle = cleanBaseSeriesTitle(item.title).lowercase().trim()
        if (baseTitle.isNotEmpty() && processedBaseTitles.add(baseTitle)) {
            webSeriesFiltered.add(item)
        }
    }

    // Recommendations: 24 random non-anime titles
    val recommendations = uniqueList.filter { !MiritroEngine.isAnime(it) }.shuffled().take(24)

    // The per-source banner and release lists keep only sourceSite "Miritro2" or "Miritro1", which
    // only the first two passes set. Recommendations are a random 24 non-anime titles, so they
    // change on every rebuild.
    val data = LiveHomeData(
        heroBanners = trendingBanners,
        trendingBollywood = bollywoodItems,
        trendingTollywood = southIndiaItems,
        trendingPunjabi = punjabiItems,
        trendingHollywood = hollywoodItems,
        trendingNow = recommendations,
        popularMovies = movies,
        webSeries = webSeriesFiltered,
        topIndian10 = releases2026Items.take(10),
        newlyReleased2026 = releases2026Items,
        vegamoviesBanners = trendingBanners.filter { it.mediaItem?.sourceSite == "Miritro2" },
        rogmoviesBanners = trendingBanners.filter { it.mediaItem?.sourceSite == "Miritro1" },
        vegamoviesNewlyReleased = releases2026Items.filter { it.sourceSite == "Miritro2" },
        rogmoviesNewlyReleased = releases2026Items.filter { it.sourceSite == "Miritro1" }
    )

    // The cache is written only here, after a full build. Because every scraping error is caught,
    // a build in which all requests failed is still cached and holds catalog-based rows until the
    // window passes or forceRefresh is used.
    MiritroEngine.cachedHomeData = data
    MiritroEngine.lastHomeFetchTime = now
    data
}

// Extension for formatting floating point rating
fun Double.format(digits: Int) = "%.${digits}f".format(this)
