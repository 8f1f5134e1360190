/*
 * Series maps a Gson-decoded media record, where alternate JSON names let several key spellings
 * fill one property. Helper methods choose among paired fields and format an episode tag and two
 * recency labels. One label comes from lastAddedAt, compared by local calendar day. The other
 * comes from the freshness since date, counted in whole elapsed days. The helpers keep no state of
 * their own; the recency helpers read the clock each time they are called.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * When a payload carries more than one of a property's listed names, Gson keeps the value it reads
 * last.
 */
data class Series(
    @SerializedName(value = "id", alternate = ["_id"])
    val id: String,
    @SerializedName(value = "tmdb_id", alternate = ["tmdbId"])
    val tmdbId: String?,
    @SerializedName(value = "imdb_id", alternate = ["imdbId"])
    val imdbId: String? = null,
    val title: String?,
    val name: String?,
    val overview: String?,
    val description: String?,
    @SerializedName(value = "poster_url", alternate = ["posterUrl"])
    val posterUrl: String?,
    val poster: String?,
    @SerializedName(value = "backdrop_url", alternate = ["backdropUrl"])
    val backdropUrl: String?,
    val backdrop: String?,
    val year: String?,
    val rating: String?,
    val runtime: Int? = null,
    @SerializedName("vote_average")
    val voteAverage: Double?,
    @SerializedName(value = "trailer_url", alternate = ["trailerUrl", "trailer"])
    val trailerUrl: String? = null,
    val quality: String?,
    @SerializedName(value = "total_views", alternate = ["totalViews"])
    val totalViews: Int?,
    val genres: List<Genre>?,
    val seasons: List<Season>?,
    @SerializedName(value = "age_rating", alternate = ["ageRating"])
    val ageRating: String? = null,
    @SerializedName(value = "genre_names", alternate = ["genreNames"])
    val genreNames: String? = null,
    val freshness: Freshness? = null,
    val cast: List<CastMember>?,
    val related: List<Series>?,
    val kind: String?,
    val type: String?,
    @SerializedName(value = "content_type", alternate = ["contentType", "media_type"])
    val contentType: String?,
    @SerializedName(value = "logo", alternate = ["logo_url", "logoUrl"])
    val logo: String? = null,
    val tagline: String? = null,
    val sources: List<ContentSource>? = null,
    @SerializedName(value = "episode_still", alternate = ["episodeStill"])
    val episodeStill: String? = null,
    @SerializedName(value = "season_number", alternate = ["seasonNumber"])
    val seasonNumber: Int? = null,
    @SerializedName(value = "episode_number", alternate = ["episodeNumber"])
    val episodeNumber: Int? = null,
    @SerializedName(value = "last_added_at", alternate = ["lastAddedAt"])
    val lastAddedAt: String? = null,
    @SerializedName(value = "new_count", alternate = ["newCount"])
    val newCount: Int? = null
) {
    /** Backdrop URL, falling back to the plain backdrop field. */
    fun displayBackdrop(): String? = backdropUrl ?: backdrop

    // Only null falls through, so an empty posterUrl wins over a filled poster.
    fun displayPoster(): String? = posterUrl ?: poster

    // Returns an empty string, never null, when both title and name are absent.
    fun displayTitle(): String = title ?: name ?: ""

    fun displayOverview(): String = overview ?: description ?: ""

    /** Logo URL, or null when missing or blank. */
    fun displayLogo(): String? = logo?.takeIf { it.isNotBlank() }

    /** Tagline, or null when missing or blank. */
    fun displayTagline(): String? = tagline?.takeIf { it.isNotBlank() }

    /**
     * "T2:E5" style episode tag. Non-null only when both season and episode
     * numbers are present.
     */
    fun episodeTag(): String? {
        val s = seasonNumber
        val e = episodeNumber
        // Season 2 and episode 5 give "T2:E5".
        return if (s != null && e != null) "T%d:E%d".format(s, e) else null
    }

    /** Episode still → backdrop → poster. */
    fun newEpisodeImage(): String? =
        episodeStill?.takeIf { it.isNotBlank() }
            ?: displayBackdrop()?.takeIf { it.isNotBlank() }
            ?: displayPoster()

    /** Start of the local calendar day containing [millis]. */
    private fun localMidnight(millis: Long): Long =
        Calendar.getInstance().apply {
            // Calendar.getInstance uses the default time zone, so these fields are cleared in
            // local time.
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /**
     * Recency of `lastAddedAt`, parsed as a UTC instant but bucketed by local
     * calendar date rather than by elapsed 24 h.
     *
     * "Hoje" / "Ontem" / "há N dias" (≤ 30), else null.
     */
    fun addedRecency(): String? {
        val raw = lastAddedAt ?: return null
        // Nineteen characters is the length of the date-time pattern; shorter values cannot hold a
        // full timestamp.
        if (raw.length < 19) return null
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Trailing text such as fractional seconds or a zone suffix is cut off first, and any
        // parse failure yields null.
        val added = runCatching { utc.parse(raw.substring(0, 19)) }.getOrNull() ?: return null

        // Rounding absorbs daylight-saving days of 23 or 25 hours: a 23 h gap is 0.958 days, which
        // rounds to 1.
        val days = Math.round(
            (localMidnight(System.currentTimeMillis()) - localMidnight(added.time)) /
                (24.0 * 60 * 60 * 1000)
        ).toInt()
        return when {
            // A timestamp on a later local day than today gives a negative count and no label.
            days < 0 -> null
            days == 0 -> "Hoje"
            days == 1 -> "Ontem"
            days <= 30 -> "há $days dias"
            else -> null
        }
    }

    /**
     * Recency computed from the Freshness record by elapsed days:
     * "Hoje" / "Ontem" / "há N dias" (≤ 30 days), else null.
     */
    fun newEpisodeRecency(): String? {
        // Strings shorter than ten characters are dropped before parsing, and only the leading
        // date part is read.
        val since = freshness?.since?.takeIf { it.length >= 10 } ?: return null
        val parsed = runCatching {
            // This formatter has no explicit zone, so the date is taken as local midnight.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(since.substring(0, 10))
        }.getOrNull() ?: return null
        // Integer division truncates: at 10:00, a date of yesterday is 34 h back and gives 1; a 47
        // h gap also gives 1.
        val days = ((System.currentTimeMillis() - parsed.time) / (24L * 60 * 60 * 1000)).toInt()
        return when {
            // The count is negative only when the date is more than a full day ahead, because
            // truncation toward zero maps smaller negative gaps to 0.
            days < 0 -> null
            days == 0 -> "Hoje"
            days == 1 -> "Ontem"
            days <= 30 -> "há $days dias"
            else -> null
        }
    }
}
