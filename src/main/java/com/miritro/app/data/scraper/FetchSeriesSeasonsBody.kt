/*
 * Builds the season list for a series from a known detail path plus results of the subject search
 * endpoint. The search results are collected first, a main subject is picked from them when no
 * detail path was passed, and other results with the same show name and a season mark or subject
 * type 2 are queued after it. Each queued detail path is then fetched, and every season with a
 * positive maxEp becomes a SeasonItem of numbered stub episodes. Seasons are kept once per season
 * number and returned in ascending order.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.SeasonItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun MovieboxEngine.fetchSeriesSeasonsBody(title: String, knownDetailPath: String?, knownSubjectId: String?): List<SeasonItem> {
        val cleanTitle = cleanSearchQuery(title)
        // The token is fetched once and reused for the search and every detail request; an empty
        // token sends an empty Authorization header.
        val token = ensureToken()
        val allSeasons = mutableListOf<SeasonItem>()
        // The first subject to report a season number keeps it; the same number from a later
        // subject is dropped.
        val fetchedSeasonNumbers = mutableSetOf<Int>()
        // A season mark is "Season 2", "S2" or "s 2" as a word, and what follows it.
        val seasonSuffix = Regex("(?i)\\s*\\b(?:season|s)\\s*\\d+.*")
        // Everything from the season mark onward is cut, so "Dark Season 2" and "Dark S01E02" both
        // give "Dark".
        val showName = title.replace(seasonSuffix, "").trim()
        
        // cleanSearchQuery and ensureToken run before this try, so their exceptions are not caught
        // here.
        return try {
            // A known detail path and subject ID are used first; search results can add further seasons.
            var detailPath = knownDetailPath?.substringBefore("?") ?: ""
            var subjectId = knownSubjectId ?: ""

            // Search for series to get multiple subjects (to build Seasons dynamically)
            val listFound = mutableListOf<JSONObject>()
            // With a blank cleaned title there is no search, and only the known path, if any, is
            // fetched.
            if (cleanTitle.isNotBlank()) {
                val jsonBodyStr = JSONObject().apply {
                    put("keyword", cleanTitle)
                    put("page", 1)
                    // Only the first page of at most 10 results is read.
                    put("perPage", 10)
                }.toString()

                val searchUrl = "https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/search"

                val request = Request.Builder()
                    .url(searchUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
                    .header("Referer", "https://moviebox.ph/")
                    .header("Origin", "https://moviebox.ph")
                    .header("X-Client-Info", "{\"timezone\":\"Asia/Dhaka\"}")
                    .header("X-Request-Lang", "en")
                    .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
                    .post(jsonBodyStr.toRequestBody("application/json".toMediaType()))
                    .build()

                val response = client.newCall(request).execute()
                // A failed status leaves listFound empty, but a body that is not JSON throws to
                // the outer catch and the whole call returns an empty list.
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    val jsonObj = JSONObject(bodyStr)
                    val data = jsonObj.optJSONObject("data")
                    // Results are read from "items", or from "list" when "items" is absent.
                    val items = data?.optJSONArray("items") ?: data?.optJSONArray("list")
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            listFound.add(items.getJSONObject(i))
                        }
                    }
                }
            }

            // Find the best subject match
            if (detailPath.isEmpty() && listFound.isNotEmpty()) {
                var bestItem: JSONObject? = null
                for (item in listFound) {
                    val subjectType = item.optInt("subjectType", 0)
                    val titleStr = item.optString("title", "")
                    // The loop stops at the first match, so result order decides.
                    if (subjectType == 2) {
                        bestItem = item; break
                    }
                    if (titleStr.contains("Season", true) || seasonSuffix.containsMatchIn(titleStr)) {
                        bestItem = item; break
                    }
                }
                // When no result matches either test, the first search result is used.
                val finalBest = bestItem ?: if (listFound.isNotEmpty()) listFound.first() else null
                if (finalBest != null) {
                    // A result without a detailPath leaves the path empty, and then no main
                    // subject is queued.
                    detailPath = finalBest.optString("detailPath", "")
                    subjectId = finalBest.optString("subjectId", "")
                }
            }

            val resolvedData = mutableListOf<Pair<String, String>>() // List of (detailPath, subjectId) pairs to fetch seasons for
            // The main subject goes first, so its season numbers take priority over later
            // subjects.
            if (detailPath.isNotEmpty()) {
                resolvedData.add(Pair(detailPath, subjectId))
            }
            
            // Add any items that look like seasons
            for (item in listFound) {
                val id = item.optString("subjectId", "")
                val path = item.optString("detailPath", "")
                val type = item.optInt("subjectType", 0)
                val titleStr = item.optString("title", "")
                // Paths already queued are skipped, so the main subject is never fetched twice. Only
                // the requested show's subjects count: the same title once its season mark is cut.
                if (path.isNotEmpty() && !resolvedData.any { it.first == path } && titleStr.replace(seasonSuffix, "").trim().equals(showName, true)) {
                    if (type == 2 || titleStr.contains("Season", true) || seasonSuffix.containsMatchIn(titleStr)) {
                        resolvedData.add(Pair(path, id))
                    }
                }
            }

            // Subjects are fetched in queue order, and each has its own try, so one failed request
            // only loses that subject's seasons.
            for ((detPath, subId) in resolvedData) {
                try {
                    val detailUrl = "https://h5-api.aoneroom.com/wefeed-h5api-bff/detail?detailPath=$detPath"
                    val req = Request.Builder()
                        .url(detailUrl)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
                        .header("Referer", "https://moviebox.ph/")
                        .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
                        .build()
                    val res = client.newCall(req).execute()
                    if (res.isSuccessful) {
                        val bodyStr = res.body?.string() ?: ""
                        val jsonObj = JSONObject(bodyStr)
                        // A missing data, resource or seasons object skips this subject and moves
                        // to the next.
                        val dataObj = jsonObj.optJSONObject("data") ?: continue
                        val resObj = dataObj.optJSONObject("resource") ?: continue
                        val seasonsArr = resObj.optJSONArray("seasons") ?: continue
                        
                        for (j in 0 until seasonsArr.length()) {
                            val seasonObj = seasonsArr.getJSONObject(j)
                            // Without an "se" value the season number is its position, so the
                            // third entry becomes season 3.
                            val seNum = seasonObj.optInt("se", j + 1)
                            val maxEp = seasonObj.optInt("maxEp", 0)
                            // A season with maxEp 0 or below is skipped.
                            if (maxEp > 0 && !fetchedSeasonNumbers.contains(seNum)) {
                                fetchedSeasonNumbers.add(seNum)
                                
                                // Only construct stub episodes; their qualities are left empty.
                                val stubEpisodes: List<EpisodeItem> = (1..maxEp).map { epNum ->
                                    EpisodeItem(episodeNumber = epNum, title = "Episode $epNum", duration = "45m", qualities = emptyList())
                                }
                                // For maxEp 3 the season holds episodes 1 to 3; postUrl joins the
                                // subject ID, the detail path and the season number.
                                allSeasons.add(SeasonItem(seasonNumber = seNum, episodes = stubEpisodes, title = "Season $seNum", postUrl = "moviebox://$subId/$detPath?se=$seNum"))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (allSeasons.isNotEmpty()) {
                // Seasons added as 2 then 1 come back as 1 then 2.
                allSeasons.sortedBy { it.seasonNumber }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
