/*
 * Builds navigation route strings and URL-encodes ids and free text, so characters such as slashes
 * cannot split a route into extra segments. Optional values become an underscore placeholder, and
 * blank titles or types fall back to defaults.
 */
package app.ui.navigation

import java.net.URLEncoder
import java.util.Locale

object RouteBuilder {

    private fun encodeSegment(segment: String): String {
        // URLEncoder uses form encoding, so a space becomes + rather than %20; for example, My
        // Show/2 becomes My+Show%2F2.
        return URLEncoder.encode(segment, "UTF-8")
    }

    private fun segmentOrUnderscore(value: String?): String {
        // Whitespace-only values count as missing, so null, empty and a single space all give _.
        return if (value == null || value.isBlank()) "_" else value
    }

    fun commentsRoute(contentType: String, contentId: String, title: String, poster: String?): String {
        val safeTitle = title.ifBlank { "Conteudo" }
        // contentType is inserted without encoding; only the id, title and poster pass through
        // encodeSegment.
        return "comments/$contentType/${encodeSegment(contentId)}/${encodeSegment(safeTitle)}/${encodeSegment(segmentOrUnderscore(poster))}"
    }

    fun editCommunityRoute(
        target: String,
        targetId: String,
        parentPostId: String,
        commentId: String?,
        isPost: Boolean,
        mediaUrl: String?
    ): String {
        return "community/edit/$target/${encodeSegment(targetId)}/${encodeSegment(parentPostId)}/${encodeSegment(segmentOrUnderscore(commentId))}/$isPost/${encodeSegment(segmentOrUnderscore(mediaUrl))}"
    }

    fun communityPostRoute(postId: String) = "community/post/${encodeSegment(postId)}"
    fun communityUserRoute(userId: String) = "community/user/${encodeSegment(userId)}"

    fun detailsRoute(type: String, id: String): String {
        // A blank type falls back to movie, and any type is lowercased, so TV becomes tv.
        val safeType = type.ifBlank { "movie" }.lowercase(Locale.ROOT)
        return "details/$safeType/${encodeSegment(id)}"
    }

    fun playerSessionRoute(sessionId: String) = "player-session/${encodeSegment(sessionId)}"
    /**
     * Numeric ids contain no reserved characters, so these routes skip encoding.
     */
    fun shotsSeriesRoute(seriesId: Long) = "shots/series/$seriesId"
    fun shotsSeriesPlayRoute(seriesId: Long, startId: Long) = "shots/series/$seriesId/play/$startId"
    fun trailerPipRoute(videoId: String) = "trailer-pip/${encodeSegment(videoId)}"
}
