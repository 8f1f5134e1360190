/*
 * Enriches a movie or TV entry from TMDB by its numeric id, returning an age rating, vote average,
 * up to 18 cast members, a logo URL and a tagline. getEnrichment validates the id, builds an "m:"
 * or "t:" key and shares one CompletableDeferred per key through inFlightRequests, so concurrent
 * callers wait on a single request. fetchTmdbJson makes one HTTP call on the IO dispatcher, at
 * most four at a time, and hands the parsed JSON to the parse helpers. Completed successful
 * results stay in the map as a cache that getCachedEnrichment can read without suspending.
 */
package app.metadata.tmdb

import com.miritro.app.models.CastMember
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Enriquecimento leve usando o id do TMDB. Não executa busca por nome.
 */
object TmdbEnricher {

    /**
     * Sent as the api_key query parameter; isConfigured reports whether it is non-empty, and both
     * public lookups return null when it is not.
     */
    private val apiKey = "".trim()

    /**
     * Created on first use; the connect and read timeouts bound how long a stalled TMDB call can
     * hold one of the limiter's permits.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Caps concurrent TMDB fetches at four; the permit is only taken in getEnrichment, around
     * fetchTmdbJson.
     */
    private val requestLimiter = Semaphore(4)

    /**
     * Keyed like "m:603" or "t:1399". An entry is added before the fetch starts and is kept only
     * if the fetch produced a result, so the map holds both running requests and cached successes.
     */
    private val inFlightRequests = ConcurrentHashMap<String, CompletableDeferred<Enrichment?>>()

    data class Enrichment(
        val ageRating: String?,
        val voteAverage: Double?,
        val cast: List<CastMember>,
        val logoUrl: String?,
        val tagline: String?
    )

    /**
     * Brazilian classification values accepted as a final age rating.
     */
    private val brazilAgeRatings = setOf("L", "10", "12", "14", "16", "18")
    /**
     * US movie certifications mapped to the nearest Brazilian rating; codes not listed, such as
     * "NR", yield null.
     */
    private val usCertificationToAge = mapOf(
        "G" to "L",
        "PG" to "10",
        "PG-13" to "12",
        "R" to "16",
        "NC-17" to "18"
    )
    /**
     * US TV parental guideline codes mapped to Brazilian ratings; every TV-Y variant maps to "L".
     */
    private val tvUsRatingToAge = mapOf(
        "TV-Y" to "L",
        "TV-Y7" to "L",
        "TV-Y7-FV" to "L",
        "TV-G" to "L",
        "TV-PG" to "12",
        "TV-14" to "14",
        "TV-MA" to "16"
    )

    /**
     * These helpers return null for a missing key or a JSON null; the object helper also returns
     * null when the value is not an object.
     */
    private fun JsonObject.getDoubleOrNull(key: String): Double? =
        get(key)?.takeIf { !it.isJsonNull }?.asDouble

    private fun JsonObject.getStringOrNull(key: String): String? =
        get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.getObjectOrNull(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Accepts "L" or "LIVRE" in any case and otherwise keeps only the digits. For example, "a14"
     * gives "14", while "" or "10-12" (digits "1012") are not in the set and give null.
     */
    private fun normalizeAgeRating(raw: String?): String? {
        val normalized = raw?.trim()?.uppercase().orEmpty()
        if (normalized == "L" || normalized == "LIVRE") return "L"
        val numeric = normalized.filter { it.isDigit() }
        return numeric.takeIf { it in brazilAgeRatings }
    }

    private fun findByCountry(results: List<JsonObject>, country: String): JsonObject? =
        results.firstOrNull { it.getStringOrNull("iso_3166_1") == country }

    /**
     * Trims and uppercases before the lookup, so " pg-13" gives "12".
     */
    private fun lookupAge(map: Map<String, String>, rating: String?): String? =
        rating?.trim()?.uppercase()?.let(map::get)

    /**
     * Movies read "credits" and series read "aggregate_credits"; entries that are not objects or
     * have blank names are dropped, and a missing id becomes 0.
     */
    private fun parseCast(json: JsonObject, isMovie: Boolean): List<CastMember> {
        val creditsKey = if (isMovie) "credits" else "aggregate_credits"
        val credits = json.getObjectOrNull(creditsKey) ?: return emptyList()
        val cast = credits.getAsJsonArray("cast") ?: return emptyList()

        return cast
            .mapNotNull { element ->
                val member = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val name = member.getStringOrNull("name").orEmpty()
                if (name.isBlank()) return@mapNotNull null

                // Sem "character" direto, usa o do primeiro papel (créditos agregados de séries)
                val char = member.getStringOrNull("character")
                    ?: member.getAsJsonArray("roles")
                        ?.firstOrNull()
                        ?.asJsonObject
                        ?.getStringOrNull("character")

                CastMember(
                    name = name,
                    character = char?.takeIf { it.isNotBlank() },
                    profilePath = member.getStringOrNull("profile_path"),
                    id = member.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                    profileUrl = member.getStringOrNull("profile_path")
                        ?.let { "https://image.tmdb.org/t/p/w185$it" }
                )
            }
            .distinctBy { it.id to it.name }
            .take(18)
    }

    /**
     * Brazil wins over the US. For a movie, BR release dates ["", "14"] give "14"; if no BR entry
     * normalizes, a US "R" gives "16" and no usable rating gives null.
     */
    private fun parseAgeRating(json: JsonObject, isMovie: Boolean): String? {
        val key = if (isMovie) "release_dates" else "content_ratings"
        val root = json.getObjectOrNull(key)
        val results = root?.getAsJsonArray("results")?.mapNotNull { el ->
            el.takeIf { it.isJsonObject }?.asJsonObject
        }.orEmpty()

        // 1. Tenta Brasil (BR)
        findByCountry(results, "BR")?.let { brObj ->
            val br = if (isMovie) {
                brObj.getAsJsonArray("release_dates")?.firstNotNullOfOrNull { el ->
                    val rd = el.asJsonObject
                    normalizeAgeRating(rd.getStringOrNull("certification"))
                }
            } else {
                normalizeAgeRating(brObj.getStringOrNull("rating"))
            }
            if (br != null) return br
        }

        // 2. Tenta Estados Unidos (US) como fallback
        return findByCountry(results, "US")?.let { usObj ->
            val usMap = if (isMovie) usCertificationToAge else tvUsRatingToAge
            val usRating = if (isMovie) {
                usObj.getAsJsonArray("release_dates")?.firstNotNullOfOrNull { el ->
                    val rd = el.asJsonObject
                    lookupAge(usMap, rd.getStringOrNull("certification"))
                }
            } else {
                lookupAge(usMap, usObj.getStringOrNull("rating"))
            }
            usRating
        }
    }

    /**
     * Prefers a Portuguese logo, then English, then the first logo in any language, and builds a
     * w500 image URL from its file_path.
     */
    private fun parseLogoUrl(json: JsonObject): String? {
        val images = json.getObjectOrNull("images") ?: return null
        val logos = images.getAsJsonArray("logos")?.mapNotNull { el ->
            el.takeIf { it.isJsonObject }?.asJsonObject
        }.orEmpty()
        val primary = logos.firstOrNull { it.getStringOrNull("iso_639_1") == "pt" }
            ?: logos.firstOrNull { it.getStringOrNull("iso_639_1") == "en" }
            ?: logos.firstOrNull()
        return primary?.getStringOrNull("file_path")?.let { "https://image.tmdb.org/t/p/w500$it" }
    }

    /**
     * append_to_response pulls ratings, credits and images into the same response, and
     * include_image_language limits logos to pt, en and language-less images. A non-success status
     * or missing body gives null; parse exceptions propagate to getEnrichment.
     */
    private suspend fun fetchTmdbJson(isMovie: Boolean, numericId: String): Enrichment? =
        withContext(Dispatchers.IO) {
            val endpoint = if (isMovie) "movie/$numericId" else "tv/$numericId"
            val append = if (isMovie) "release_dates,credits,images" else "content_ratings,aggregate_credits,images"

            val url = "https://api.themoviedb.org/3/$endpoint".toHttpUrl().newBuilder()
                .addQueryParameter("api_key", apiKey)
                .addQueryParameter("language", "pt-BR")
                .addQueryParameter("append_to_response", append)
                .addQueryParameter("include_image_language", "pt,en,null")
                .build()

            val request = Request.Builder().url(url).get().build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val body = response.body?.string() ?: return@use null
                val json = JsonParser.parseString(body).asJsonObject

                Enrichment(
                    ageRating = parseAgeRating(json, isMovie),
                    voteAverage = json.getDoubleOrNull("vote_average")?.takeIf { it > 0.0 },
                    cast = parseCast(json, isMovie),
                    logoUrl = parseLogoUrl(json),
                    tagline = json.getStringOrNull("tagline")?.trim()?.takeIf { it.isNotEmpty() }
                )
            }
        }

    suspend fun getEnrichment(isMovie: Boolean, rawId: String?): Enrichment? {
        if (!isConfigured()) return null
        // Only plain decimal ids other than "0" are accepted, so " 603 " becomes "603" and
        // "tt0133093" gives null.
        val numericId = rawId?.trim()?.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } && it != "0" } ?: return null
        val key = "${if (isMovie) "m" else "t"}:$numericId"

        inFlightRequests[key]?.let { return it.await() }
        val deferred = CompletableDeferred<Enrichment?>()
        // putIfAbsent settles the race where two callers both missed the lookup above; the loser
        // waits on the winner's deferred.
        inFlightRequests.putIfAbsent(key, deferred)?.let { return it.await() }

        // Exceptions become a null result, so the deferred is still completed and waiting callers
        // are not left hanging.
        val requestResult = runCatching {
            requestLimiter.withPermit {
                fetchTmdbJson(isMovie, numericId)
            }
        }

        // A null result is removed before completing, so a later call retries the fetch; callers
        // already waiting on this deferred still receive null.
        return requestResult.getOrNull().also { result ->
            if (result == null) {
                // Não guarda resultado nulo/falho em cache
                inFlightRequests.remove(key)
            }
            deferred.complete(result)
        }
    }

    fun isConfigured(): Boolean = apiKey.isNotEmpty()

    /**
     * Non-suspending peek using the same key rules; returns null while the fetch is still running
     * or when nothing was stored.
     */
    fun getCachedEnrichment(isMovie: Boolean, rawId: String?): Enrichment? {
        if (!isConfigured()) return null
        val numericId = rawId?.trim()?.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } && it != "0" } ?: return null
        val key = "${if (isMovie) "m" else "t"}:$numericId"
        val deferred = inFlightRequests[key] ?: return null
        return if (deferred.isCompleted) runCatching { deferred.getCompleted() }.getOrNull() else null
    }
}
