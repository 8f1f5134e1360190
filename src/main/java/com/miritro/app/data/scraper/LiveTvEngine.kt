package com.miritro.app.data.scraper

import android.content.Context
import com.miritro.app.data.model.LiveTvCategory
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * LiveTV Aggregation Engine for Android.
 * Merges the curated channel list, a user-configured M3U playlist and the backend
 * live-TV channel list, then applies dynamic EPG enrichment.
 */
object LiveTvEngine {

    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    private var cachedChannels: List<LiveTvChannel> = emptyList()
    private var lastFetchTime: Long = 0
    private const val CACHE_DURATION_MS = 120_000L // 2 minutes

    private const val PREFS_NAME = "miritro_livetv_prefs"
    private const val KEY_CUSTOM_M3U = "custom_m3u_url"

    private const val BACKEND_CHANNELS_ENDPOINT = "/api/v1/livetv/channels"

    // The built-in channels' fixed-IP origin; -Dmiritro.livetv.host points it at another host (tests: this machine).
    private val FIXED_IP_HOST = System.getProperty("miritro.livetv.host", "38.96.178.205")

    fun getCustomM3uUrl(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_CUSTOM_M3U, "") ?: ""
    }

    fun setCustomM3uUrl(context: Context, url: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_CUSTOM_M3U, url.trim()).apply()
        cachedChannels = emptyList()
        lastFetchTime = 0L
    }

    suspend fun getChannels(context: Context, forceRefresh: Boolean = false): List<LiveTvChannel> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        if (!forceRefresh && cachedChannels.isNotEmpty() && (now - lastFetchTime) < CACHE_DURATION_MS) {
            return@withContext cachedChannels
        }

        val resultList = mutableListOf<LiveTvChannel>()

        // 1. Include complete curated channel list
        resultList.addAll(getCuratedChannels())

        // 2. Fetch channels from custom user M3U if configured
        val customM3uUrl = getCustomM3uUrl(context)
        if (customM3uUrl.isNotEmpty()) {
            val customChannels = fetchAndParseM3u(customM3uUrl)
            // Add custom channels whose names are not already present
            for (customChannel in customChannels) {
                if (!resultList.any { it.name.equals(customChannel.name, ignoreCase = true) }) {
                    resultList.add(customChannel)
                }
            }
        }

        // 3. Merge channels from the backend live-TV API
        try {
            val backendBaseUrl = AppUpdateManager.resolveActiveBackendUrl(context)
            val apiUrl = if (backendBaseUrl.isNotEmpty()) {
                backendBaseUrl + BACKEND_CHANNELS_ENDPOINT
            } else {
                "https://livetv-api.example" + BACKEND_CHANNELS_ENDPOINT
            }

            val request = Request.Builder()
                .url(apiUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) MiriTro/3.36")
                .header("Accept", "application/json")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                if (!body.isNullOrEmpty()) {
                    val backendChannels = parseBackendChannels(body)
                    if (backendChannels.isNotEmpty()) {
                        for (bc in backendChannels) {
                            // Skip blank stream URLs and Sony LIV cloudplay stream URLs
                            if (bc.streamUrl.isNotBlank() && !bc.streamUrl.contains("cloudplay-sonyliv")) {
                                val existingIndex = resultList.indexOfFirst { it.name.equals(bc.name, ignoreCase = true) }
                                if (existingIndex >= 0) {
                                    // Update properties using .copy() on a data class
                                    resultList[existingIndex] = resultList[existingIndex].copy(
                                        streamUrl = bc.streamUrl,
                                        logoUrl = bc.logoUrl.ifBlank { resultList[existingIndex].logoUrl },
                                        currentProgram = bc.currentProgram.ifBlank { resultList[existingIndex].currentProgram },
                                        nextProgram = bc.nextProgram.ifBlank { resultList[existingIndex].nextProgram },
                                        quality = bc.quality.ifBlank { resultList[existingIndex].quality }
                                    )
                                } else {
                                    resultList.add(bc)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore backend API errors, serve curated fallback channels
        }

        // Apply dynamic EPG enrichment to all compiled channels
        val latestList = DynamicEpgEngine.enrichList(resultList)

        cachedChannels = latestList
        lastFetchTime = now
        return@withContext latestList
    }

    /** Delegates program guide enrichment of a single channel to DynamicEpgEngine */
    fun enrichChannel(channel: LiveTvChannel): LiveTvChannel {
        return DynamicEpgEngine.enrich(channel)
    }


    private fun parseBackendChannels(jsonString: String): MutableList<LiveTvChannel> {
        val list = mutableListOf<LiveTvChannel>()
        try {
            val obj = JSONObject(jsonString)
            val channelsArray = obj.optJSONArray("channels") ?: JSONArray()
            for (i in 0 until channelsArray.length()) {
                val c = channelsArray.getJSONObject(i)
                list.add(
                    LiveTvChannel(
                        id = c.optString("id", "ch_$i"),
                        name = c.optString("name", "Channel $i"),
                        logoUrl = c.optString("logo_url", ""),
                        streamUrl = c.optString("stream_url", ""),
                        category = c.optString("category", "Entertainment"),
                        language = c.optString("language", "Hindi"),
                        isHd = c.optBoolean("is_hd", true),
                        currentProgram = c.optString("current_program", "Live Telecast"),
                        nextProgram = c.optString("next_program", ""),
                        programStartTime = c.optString("start_time", ""),
                        programEndTime = c.optString("end_time", ""),
                        programProgress = c.optDouble("progress", 0.5).toFloat(),
                        isDrm = c.optBoolean("is_drm", false),
                        licenseKey = c.optString("license_key").takeIf { it.isNotBlank() },
                        licenseUrl = c.optString("license_url").takeIf { it.isNotBlank() },
                        tvgId = c.optString("tvg_id").takeIf { it.isNotBlank() },
                        userAgent = c.optString("user_agent", ""),
                        referer = c.optString("referer", ""),
                        quality = c.optString("quality", if (c.optBoolean("is_hd", true)) "HD" else "SD")
                    )
                )
            }
        } catch (e: Exception) {
            // Keep the channels parsed before the error
        }
        return list
    }

    private fun fetchAndParseM3u(url: String): List<LiveTvChannel> {
        val list = mutableListOf<LiveTvChannel>()
        try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) MiriTro/3.36")
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                response.body?.string()?.let { body ->
                    var currentName = ""
                    var currentLogo = ""
                    var currentGroup = "Custom"
                    var currentDrmKey: String? = null
                    var currentTvgId: String? = null

                    val lines = body.lines()
                    for (line in lines) {
                        val trimmed = line.trim()
                        if (trimmed.startsWith("#KODIPROP:inputstream.adaptive.license_key=")) {
                            currentDrmKey = trimmed.substringAfter("#KODIPROP:inputstream.adaptive.license_key=").trim()
                        } else if (trimmed.startsWith("#EXTINF:")) {
                            currentTvgId = Regex("tvg-id=\"([^\"]*)\"").find(trimmed)?.groupValues?.get(1)
                            currentLogo = Regex("tvg-logo=\"([^\"]*)\"").find(trimmed)?.groupValues?.get(1) ?: ""
                            currentGroup = Regex("group-title=\"([^\"]*)\"").find(trimmed)?.groupValues?.get(1) ?: "Custom"
                            currentName = trimmed.substringAfterLast(",").trim()
                        } else if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                            if (currentName.isNotEmpty()) {
                                list.add(
                                    LiveTvChannel(
                                        id = "custom_${list.size + 1}",
                                        name = currentName,
                                        logoUrl = currentLogo,
                                        streamUrl = trimmed,
                                        category = mapGroupToCategory(currentGroup),
                                        language = "Hindi",
                                        isHd = currentName.contains("HD", true),
                                        currentProgram = "Live Streaming",
                                        isDrm = !currentDrmKey.isNullOrEmpty(),
                                        licenseKey = currentDrmKey,
                                        tvgId = currentTvgId
                                    )
                                )
                                currentName = ""
                                currentLogo = ""
                                currentDrmKey = null
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore M3U loading error
        }
        return list
    }

    private fun mapGroupToCategory(group: String): String {
        val g = group.lowercase()
        return when {
            g.contains("sport") || g.contains("cricket") -> "Sports"
            g.contains("news") -> "News"
            g.contains("music") -> "Music"
            g.contains("movie") || g.contains("cinema") -> "Movies"
            g.contains("kid") || g.contains("cartoon") -> "Kids"
            g.contains("religio") || g.contains("devotion") || g.contains("bhakti") || g.contains("spiritual") -> "Devotional"
            g.contains("punjabi") || g.contains("bhojpuri") || g.contains("south") || g.contains("tamil") || g.contains("telugu") -> "Regional"
            else -> "Entertainment"
        }
    }

    private fun getCuratedChannels(): List<LiveTvChannel> {
        return listOf(
            // General Entertainment (10)
            LiveTvChannel(
                id = "ch_star_plus_hd",
                name = "Star Plus HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Star_PlusHD.png",
                streamUrl = "https://d1rc86nwwc9fag.cloudfront.net/260723/starplusuk_2500/chunklist.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Anupamaa Live Telecast",
                nextProgram = "Yeh Rishta Kya Kehlata Hai",
                programStartTime = "22:00",
                programEndTime = "22:30",
                programProgress = 0.6f,
                tvgId = "1132",
                backupStreams = listOf("http://$FIXED_IP_HOST/STARPLUS/index.m3u8")
            ),
            LiveTvChannel(
                id = "ch_colors_hd",
                name = "Colors HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Colors_HD.png",
                streamUrl = "https://da86m1sqpm3o0.cloudfront.net/28072023/smil:colorsaudev.smil/chunklist_b1928000.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Bigg Boss Highlights & Serials",
                nextProgram = "Parineetii Live",
                programStartTime = "21:30",
                programEndTime = "22:30",
                programProgress = 0.55f,
                tvgId = "144"
            ),
            LiveTvChannel(
                id = "ch_sony_set_hd",
                name = "Sony Entertainment HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_HD.png",
                streamUrl = "http://$FIXED_IP_HOST/SONYHD/index.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Kaun Banega Crorepati Live",
                nextProgram = "Crime Patrol 2.0",
                programStartTime = "21:00",
                programEndTime = "22:30",
                programProgress = 0.7f,
                tvgId = "291",
                backupStreams = listOf("https://cloudplay-sonyliv.pages.dev/sethd.m3u8")
            ),
            LiveTvChannel(
                id = "ch_sony_sab_hd",
                name = "Sony SAB HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_SAB.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/sabhd.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Taarak Mehta Ka Ooltah Chashmah",
                nextProgram = "Wagle Ki Duniya",
                programStartTime = "20:30",
                programEndTime = "21:00",
                programProgress = 0.85f,
                tvgId = "471"
            ),
            LiveTvChannel(
                id = "ch_zee_tv_hd",
                name = "Zee TV HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ZeeTVHD.png",
                streamUrl = "https://d1g8wgjurz8via.cloudfront.net/bpk-tv/Zeetvhd/default/Zeetvhd.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Kundali Bhagya Mega Episode",
                nextProgram = "Kumkum Bhagya",
                programStartTime = "21:30",
                programEndTime = "22:00",
                programProgress = 0.45f,
                tvgId = "167"
            ),
            LiveTvChannel(
                id = "ch_and_tv_hd",
                name = "&TV HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/And_TV_HD.png",
                streamUrl = "https://d1g8wgjurz8via.cloudfront.net/bpk-tv/Andtvhd/default/Andtvhd.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Bhabiji Ghar Par Hai! Special",
                nextProgram = "Happu Ki Ultan Paltan",
                programStartTime = "20:30",
                programEndTime = "21:30",
                programProgress = 0.5f,
                tvgId = "AndTV.in@HD"
            ),
            LiveTvChannel(
                id = "ch_star_bharat_hd",
                name = "Star Bharat HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Star_Bharat_HD.png",
                streamUrl = "https://d1taaads3ztvmu.cloudfront.net/120723/smil:lifeokuk.smil/chunklist_b2628000.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Savdhaan India Live Crime Stories",
                nextProgram = "Shaitani Rasmein Mega Episode",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.6f,
                tvgId = "StarBharat.in@HD"
            ),
            LiveTvChannel(
                id = "ch_sony_pal",
                name = "Sony Pal",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_Pal.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/pal.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = false,
                currentProgram = "CID Investigation Cases",
                nextProgram = "Adaalat Special",
                programStartTime = "22:00",
                programEndTime = "23:00",
                programProgress = 0.4f,
                tvgId = "180"
            ),
            LiveTvChannel(
                id = "ch_dangal",
                name = "Dangal TV",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Dangal_TV.png",
                streamUrl = "https://live-dangal.akamaized.net/liveabr/playlist.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Mann Sundar Superhit",
                nextProgram = "Nath Zewar Ya Zanjeer",
                programStartTime = "20:30",
                programEndTime = "21:30",
                programProgress = 0.5f,
                tvgId = "145"
            ),
            LiveTvChannel(
                id = "ch_dangal_2",
                name = "Dangal 2",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Dangal2.png",
                streamUrl = "https://live-dangal2.akamaized.net/liveabr/playlist.m3u8",
                category = "Entertainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Mahima Shanidev Ki",
                nextProgram = "Crime Alert Superhit",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.5f,
                tvgId = "Dangal2.in@SD",
                backupStreams = listOf("https://mumt03.tangotv.in/Dsly5z3HDANGAL2/index.m3u8")
            ),

            // Movies Channels (9)
            LiveTvChannel(
                id = "ch_sony_max_hd",
                name = "Sony MAX HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonyMAX.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/maxhd.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Blockbuster Premiere: Jawan",
                nextProgram = "Sooryavansham Special",
                programStartTime = "20:00",
                programEndTime = "23:30",
                programProgress = 0.65f,
                tvgId = "476"
            ),
            LiveTvChannel(
                id = "ch_sony_max2",
                name = "Sony MAX 2",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonyMAX2.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/max2.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Evergreen Blockbuster: Sholay",
                nextProgram = "Deewaar Classic",
                programStartTime = "21:00",
                programEndTime = "00:00",
                programProgress = 0.35f,
                tvgId = "483"
            ),
            LiveTvChannel(
                id = "ch_zee_cinema_hd",
                name = "Zee Cinema HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ZeeCinemaHD.png",
                streamUrl = "https://d1g8wgjurz8via.cloudfront.net/bpk-tv/Zeecinemahd/default/Zeecinemahd.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Movie: Gadar 2 Action",
                nextProgram = "Main Hoon Na Special",
                programStartTime = "20:30",
                programEndTime = "23:30",
                programProgress = 0.5f,
                tvgId = "165",
                backupStreams = listOf("https://da86m1sqpm3o0.cloudfront.net/28072023/smil:zeecinemaapachd.smil/chunklist_b2628000.m3u8")
            ),
            LiveTvChannel(
                id = "ch_colors_cineplex_hd",
                name = "Colors Cineplex HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Rishtey_Cineplex.png",
                streamUrl = "https://d1rc86nwwc9fag.cloudfront.net/260723/smil:rishteycineplexukdev.smil/chunklist_b1928000.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Superhit Hindi Premiere: Drishyam 2",
                nextProgram = "Golmaal Again Comedy",
                programStartTime = "20:00",
                programEndTime = "23:00",
                programProgress = 0.55f,
                tvgId = "RishteyCineplex.in@HD"
            ),
            LiveTvChannel(
                id = "ch_b4u_movies",
                name = "B4U Movies",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/B4U_Movies.png",
                streamUrl = "https://streams.tangotv.in/B4UMOVIES/ORIGIN/index.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Hindi Movie Superhit",
                nextProgram = "Action Non-Stop",
                programStartTime = "21:00",
                programEndTime = "00:00",
                programProgress = 0.3f,
                tvgId = "1296"
            ),
            LiveTvChannel(
                id = "ch_b4u_kadak",
                name = "B4U Kadak",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/B4U_Kadak.png",
                streamUrl = "https://streams.tangotv.in/B4UKADAK/ORIGIN/index.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "South Action Dhamaka Hindi Dubbed",
                nextProgram = "Blockbuster Action Special",
                programStartTime = "20:30",
                programEndTime = "23:30",
                programProgress = 0.4f,
                tvgId = "B4UKadak.in@SD"
            ),
            LiveTvChannel(
                id = "ch_zee_cine_classic",
                name = "Zee Cine Classic",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Zee_Classic.png",
                streamUrl = "https://amg00862-amg00862c8-amgplt0173.playout.now3.amagi.tv/playlist/amg00862-amg00862c8-amgplt0173/playlist.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "Golden Era Bollywood Hits",
                nextProgram = "Retro Superstars Special",
                programStartTime = "22:00",
                programEndTime = "01:00",
                programProgress = 0.25f,
                tvgId = "166"
            ),
            LiveTvChannel(
                id = "ch_sony_wah",
                name = "Sony Wah",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonyWAH.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/wah.m3u8",
                category = "Movies",
                language = "Hindi",
                isHd = true,
                currentProgram = "South Action Dubbed: Pushpa",
                nextProgram = "KGF Chapter 2 Hindi",
                programStartTime = "20:00",
                programEndTime = "23:00",
                programProgress = 0.5f,
                tvgId = "1393"
            ),
            LiveTvChannel(
                id = "ch_sony_pix_hd",
                name = "Sony Pix HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_Pix_HD.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/pixhd.m3u8",
                category = "Movies",
                language = "English",
                isHd = true,
                currentProgram = "Hollywood Movie: Spider-Man No Way Home",
                nextProgram = "Venom Let There Be Carnage",
                programStartTime = "21:00",
                programEndTime = "23:30",
                programProgress = 0.6f,
                tvgId = "477"
            ),

            // Sports Channels (5)
            LiveTvChannel(
                id = "ch_sony_ten_3_hd",
                name = "Sony Sports Ten 3 HD (Hindi)",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonySportsTen3HinHDSTB.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/ten3hd.m3u8",
                category = "Sports",
                language = "Hindi",
                isHd = true,
                currentProgram = "Live Cricket & Football Commentary Hindi",
                nextProgram = "Match Analysis & Highlights",
                programStartTime = "20:00",
                programEndTime = "23:30",
                programProgress = 0.7f,
                tvgId = "3512"
            ),
            LiveTvChannel(
                id = "ch_sony_ten_1_hd",
                name = "Sony Sports Ten 1 HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonySportsTen1HDSTB.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/ten1hd.m3u8",
                category = "Sports",
                language = "English",
                isHd = true,
                currentProgram = "WWE Raw / SmackDown Live",
                nextProgram = "UEFA Champions League Highlights",
                programStartTime = "21:00",
                programEndTime = "23:00",
                programProgress = 0.6f,
                tvgId = "3510"
            ),
            LiveTvChannel(
                id = "ch_sony_ten_2_hd",
                name = "Sony Sports Ten 2 HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonySportsTen2HDSTB.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/ten2hd.m3u8",
                category = "Sports",
                language = "English",
                isHd = true,
                currentProgram = "European Football Live Coverage",
                nextProgram = "Sports Extra Hour",
                programStartTime = "21:30",
                programEndTime = "23:30",
                programProgress = 0.45f,
                tvgId = "3511"
            ),
            LiveTvChannel(
                id = "ch_sony_ten_5_hd",
                name = "Sony Sports Ten 5 HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonySportsTen5HDSTB.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/ten5hd.m3u8",
                category = "Sports",
                language = "English",
                isHd = true,
                currentProgram = "Grand Slam Tennis & Sports 2026",
                nextProgram = "Match Point",
                programStartTime = "20:00",
                programEndTime = "22:30",
                programProgress = 0.55f,
                tvgId = "3515"
            ),
            LiveTvChannel(
                id = "ch_dd_sports_hd",
                name = "DD Sports HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/DD_Sports.png",
                streamUrl = "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8",
                category = "Sports",
                language = "Hindi",
                isHd = true,
                currentProgram = "National Games & Cricket Live",
                nextProgram = "Sports News Headlines",
                programStartTime = "21:00",
                programEndTime = "22:30",
                programProgress = 0.4f,
                tvgId = "204"
            ),

            // News Channels (6)
            LiveTvChannel(
                id = "ch_news18_india",
                name = "News18 India",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/News18_India.png",
                streamUrl = "https://n18syndication.akamaized.net/bpk-tv/News18_India_NW18_MOB/output01/News18_India_NW18_MOB.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "Aar Paar with Amish Devgan",
                nextProgram = "Sau Baat Ki Ek Baat",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.7f,
                tvgId = "News18India.in@SD"
            ),
            LiveTvChannel(
                id = "ch_aaj_tak_hd",
                name = "Aaj Tak HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Aaj_Tak.png",
                streamUrl = "https://feeds.intoday.in/aajtak/api/aajtakhd/master.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "Dastak With Sweta Singh",
                nextProgram = "Khabardaar Special",
                programStartTime = "20:00",
                programEndTime = "21:00",
                programProgress = 0.8f,
                tvgId = "173"
            ),
            LiveTvChannel(
                id = "ch_abp_news_hd",
                name = "ABP News HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ABP_News.png",
                streamUrl = "https://d2l4ar6y3mrs4k.cloudfront.net/live-streaming/abpnews-livetv/master.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "Master Stroke Live",
                nextProgram = "Ghanti Bajao Bulletin",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.65f,
                tvgId = "177"
            ),
            LiveTvChannel(
                id = "ch_zee_news_hd",
                name = "Zee News HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Zee_News.png",
                streamUrl = "https://dknttpxmr0dwf.cloudfront.net/index_57.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "DNA: Daily News & Analysis",
                nextProgram = "Taal Thok Ke",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.75f,
                tvgId = "170"
            ),
            LiveTvChannel(
                id = "ch_tv9_bharatvarsh",
                name = "TV9 Bharatvarsh",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/TV9_Bharatvarsh.png",
                streamUrl = "https://dyjmyiv3bp2ez.cloudfront.net/pub-iotv9hinjzgtpe/liveabr/playlist.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "Fikr Aapki Live",
                nextProgram = "Super 100 Bulletin",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.6f,
                tvgId = "1782"
            ),
            LiveTvChannel(
                id = "ch_cnbc_awaaz",
                name = "CNBC Awaaz",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/CNBC_Awaaz.png",
                streamUrl = "https://n18syndication.akamaized.net/bpk-tv/CNBC_Awaaz_NW18_MOB/output01/master.m3u8",
                category = "News",
                language = "Hindi",
                isHd = true,
                currentProgram = "Bazaar Ki Baat: Market Live",
                nextProgram = "Kamaai Ka Adda",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.35f,
                tvgId = "190"
            ),

            // Music Channels (4)
            LiveTvChannel(
                id = "ch_9xm_hd",
                name = "9XM HD",
                logoUrl = "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_9XM/images/LOGO_HD/image.png",
                streamUrl = "https://9xjio.wiseplayout.com/9XM/master.m3u8",
                category = "Music",
                language = "Hindi",
                isHd = true,
                currentProgram = "9XM Smash Hits & Hakke Bakke",
                nextProgram = "Bheegi Bheegi Hits Non-Stop",
                programStartTime = "21:00",
                programEndTime = "23:00",
                programProgress = 0.5f,
                tvgId = "9XM.in@SD"
            ),
            LiveTvChannel(
                id = "ch_9x_jalwa_hd",
                name = "9X Jalwa HD",
                logoUrl = "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_9X_JALWA/images/LOGO_HD/image.png",
                streamUrl = "https://wiselp.wiseplayout.com/9X_Jalwa/master.m3u8",
                category = "Music",
                language = "Hindi",
                isHd = true,
                currentProgram = "Evergreen 90s & 2000s Melodies",
                nextProgram = "Retro Romance Jalwa",
                programStartTime = "21:30",
                programEndTime = "23:30",
                programProgress = 0.4f,
                tvgId = "9XJalwa.in@SD"
            ),
            LiveTvChannel(
                id = "ch_zoom_tv",
                name = "Zoom TV",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Zoom.png",
                streamUrl = "https://dai.google.com/linear/hls/event/JCAm25qkRXiKcK1AJMlvKQ/master.m3u8",
                category = "Music",
                language = "Hindi",
                isHd = true,
                currentProgram = "Planet Bollywood & Music Mix",
                nextProgram = "Top 20 Chartbusters",
                programStartTime = "21:00",
                programEndTime = "22:30",
                programProgress = 0.55f,
                tvgId = "Zoom.in@SD"
            ),
            LiveTvChannel(
                id = "ch_9x_tashan",
                name = "9X Tashan HD",
                logoUrl = "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_9X_TASHAN/images/LOGO_HD/image.png",
                streamUrl = "https://amg01281-9xmediapvtltd-9xtashan-samsungin-xz1sd.amagi.tv/playlist/amg01281-9xmediapvtltd-9xtashan-samsungin/playlist.m3u8",
                category = "Music",
                language = "Punjabi",
                isHd = true,
                currentProgram = "Tashan Da Peg Punjabi Beats",
                nextProgram = "Bhangra Blast",
                programStartTime = "21:00",
                programEndTime = "23:00",
                programProgress = 0.6f,
                tvgId = "9XTashan.in@SD"
            ),

            // Infotainment / Documentary Channels (3)
            LiveTvChannel(
                id = "ch_history_tv18_hd",
                name = "History TV18 Hindi HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/History_TV18_HD.png",
                streamUrl = "https://n18syndication.akamaized.net/bpk-tv/History_TV18_Hindi_NW18_MOB/output01/History_TV18_Hindi_NW18_MOB.m3u8",
                category = "Infotainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Pawn Stars Hindi Live",
                nextProgram = "Forged in Fire Hindi Dhamaka",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.6f,
                tvgId = "HistoryTV18.in@HD"
            ),
            LiveTvChannel(
                id = "ch_sony_bbc_earth_hd",
                name = "Sony BBC Earth HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_BBC_Earth_HD.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/bbcearthhd.m3u8",
                category = "Infotainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Planet Earth III: Nature Wonder",
                nextProgram = "Blue Planet Deep Mysteries",
                programStartTime = "20:30",
                programEndTime = "22:00",
                programProgress = 0.7f,
                tvgId = "SonyBBCEarth.in@SD"
            ),
            LiveTvChannel(
                id = "ch_nat_geo_hd",
                name = "National Geographic HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/National_Geographic_HD.png",
                streamUrl = "https://d1g8wgjurz8via.cloudfront.net/bpk-tv/NGCHD/default/NGCHD.m3u8",
                category = "Infotainment",
                language = "Hindi",
                isHd = true,
                currentProgram = "Mega Icons: India Special",
                nextProgram = "Air Crash Investigation",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.45f,
                tvgId = "NGCHD.in@SD"
            ),

            // Kids Channels (1)
            LiveTvChannel(
                id = "ch_sony_yay",
                name = "Sony Yay! (Kids)",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_YAY.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/yay.m3u8",
                category = "Kids",
                language = "Hindi",
                isHd = true,
                currentProgram = "Oggy and the Cockroaches Special",
                nextProgram = "Honey Bunny Ka Jholmaal",
                programStartTime = "20:00",
                programEndTime = "21:30",
                programProgress = 0.8f,
                tvgId = "SonyYay.in@SD"
            ),

            // Regional / Bhojpuri Channels (9)
            LiveTvChannel(
                id = "ch_colors_gujarati",
                name = "Colors Gujarati",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ColorsGujarati.png",
                streamUrl = "https://raw.githubusercontent.com/example-user/adaptive-streams/refs/heads/main/streams/in/YuppTV/ColorsGujarati.m3u8",
                category = "Regional",
                language = "Gujarati",
                isHd = true,
                currentProgram = "Moti Baa Ni Nani Vahu",
                nextProgram = "Rasoi Show Live",
                programStartTime = "20:00",
                programEndTime = "21:00",
                programProgress = 0.4f,
                tvgId = "196"
            ),
            LiveTvChannel(
                id = "ch_colors_kannada_hd",
                name = "Colors Kannada HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Colors_Kannada_HD.png",
                streamUrl = "https://da86m1sqpm3o0.cloudfront.net/28072023/smil:colorskannadahd1.smil/playlist.m3u8",
                category = "Regional",
                language = "Kannada",
                isHd = true,
                currentProgram = "Kendasampige Superhit Serial",
                nextProgram = "Bhagyalakshmi Live",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.5f,
                tvgId = "757"
            ),
            LiveTvChannel(
                id = "ch_colors_marathi_hd",
                name = "Colors Marathi HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ColorsMarathiHD1.png",
                streamUrl = "https://da86m1sqpm3o0.cloudfront.net/28072023/smil:colorsmarathihd.smil/playlist.m3u8",
                category = "Regional",
                language = "Marathi",
                isHd = true,
                currentProgram = "Bigg Boss Marathi Highlights",
                nextProgram = "Sundara Manamadhe Bharli",
                programStartTime = "21:30",
                programEndTime = "22:30",
                programProgress = 0.6f,
                tvgId = "755"
            ),
            LiveTvChannel(
                id = "ch_colors_tamil_hd",
                name = "Colors Tamil HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ColorsTamilHD1.png",
                streamUrl = "https://da86m1sqpm3o0.cloudfront.net/28072023/smil:colorstamilhd11.smil/playlist.m3u8",
                category = "Regional",
                language = "Tamil",
                isHd = true,
                currentProgram = "Idhayathai Thirudathe Special",
                nextProgram = "Valli Thirumanam",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.45f,
                tvgId = "429"
            ),
            LiveTvChannel(
                id = "ch_zee_bangla_hd",
                name = "Zee Bangla HD",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/ZeeBanglaHD.png",
                streamUrl = "https://raw.githubusercontent.com/example-user/adaptive-streams/refs/heads/main/streams/in/YuppTV/ZeeBanglaHD.m3u8",
                category = "Regional",
                language = "Bengali",
                isHd = true,
                currentProgram = "Mithai Bengali Serial",
                nextProgram = "Dadagiri Unlimited",
                programStartTime = "21:00",
                programEndTime = "22:00",
                programProgress = 0.55f,
                tvgId = "ZeeBangla.in@HD"
            ),
            LiveTvChannel(
                id = "ch_sony_aath",
                name = "Sony Aath",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Sony_Aath.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/aath.m3u8",
                category = "Regional",
                language = "Bengali",
                isHd = true,
                currentProgram = "Gopal Bhar Special Animation",
                nextProgram = "CID Bangla Dubbed",
                programStartTime = "20:30",
                programEndTime = "21:30",
                programProgress = 0.7f,
                tvgId = "SonyAath.in@SD"
            ),
            LiveTvChannel(
                id = "ch_sony_marathi",
                name = "Sony Marathi",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/SonyMarathi.png",
                streamUrl = "https://cloudplay-sonyliv.pages.dev/marathi.m3u8",
                category = "Regional",
                language = "Marathi",
                isHd = true,
                currentProgram = "Maharashtrachi Hasya Jatra Live",
                nextProgram = "Kon Honar Crorepati",
                programStartTime = "21:00",
                programEndTime = "22:30",
                programProgress = 0.65f,
                tvgId = "SonyMarathi.in@SD"
            ),
            LiveTvChannel(
                id = "ch_b4u_bhojpuri",
                name = "B4U Bhojpuri",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/B4U_Bhojpuri.png",
                streamUrl = "https://cdnb4u.wiseplayout.com/B4U_Bhojpuri/master.m3u8",
                category = "Regional",
                language = "Bhojpuri",
                isHd = true,
                currentProgram = "Bhojpuri Superhit Movie: Dulhan Chahi Pakistan Se",
                nextProgram = "Khesari Lal Yadav Dhamaka",
                programStartTime = "21:00",
                programEndTime = "00:00",
                programProgress = 0.45f,
                tvgId = "B4UBhojpuri.in@SD"
            ),
            LiveTvChannel(
                id = "ch_bhojpuri_cinema",
                name = "Bhojpuri Cinema",
                logoUrl = "https://jiotvimages.cdn.jio.com/dare_images/images/Bhojpuri_Cinema.png",
                streamUrl = "https://live-bhojpuri.akamaized.net/liveabr/playlist.m3u8",
                category = "Regional",
                language = "Bhojpuri",
                isHd = true,
                currentProgram = "Bhojpuri Blockbuster Cinema",
                nextProgram = "Pawan Singh Special Hits",
                programStartTime = "21:00",
                programEndTime = "00:00",
                programProgress = 0.5f,
                tvgId = "BhojpuriCinema.in@SD"
            )
        )
    }

    fun getCategories(): List<LiveTvCategory> {
        return listOf(
            LiveTvCategory("all", "All Channels", "🔥"),
            LiveTvCategory("Entertainment", "Entertainment", "📺"),
            LiveTvCategory("Movies", "Movies & Cinema", "🎬"),
            LiveTvCategory("Sports", "Live Sports", "🏏"),
            LiveTvCategory("News", "News & Headlines", "📰"),
            LiveTvCategory("Music", "Music & Beats", "🎵"),
            LiveTvCategory("Infotainment", "Documentary & Nature", "🌍"),
            LiveTvCategory("Kids", "Kids & Cartoons", "👶"),
            LiveTvCategory("Regional", "Regional Languages", "🌐")
        )
    }

    fun getLanguages(): List<String> {
        return listOf("All Languages", "Hindi", "English", "Punjabi", "Bhojpuri", "Marathi", "Bengali", "Tamil", "Telugu")
    }
}
