/*
 * Combines the session with the optional current episode into PlayerMetadata, passing each
 * optional field through nonBlankOrNull and using NativeApi.text when the title is missing.
 */
package playback

import com.syrilia.NativeApi

object PlayerMetadataBuilder {
    fun buildMetadata(
        session: PlayerSession,
        currentEpisode: PlayerEpisodeItem?,
    ): PlayerMetadata {
        val resolvedTitle = nonBlankOrNull(session.title) ?: NativeApi.text("CineLumes")
        // The episode label wins over the session subtitle, then an empty string; detailLine still
        // keeps the session subtitle, so an episode shows both.
        val resolvedSubtitle = currentEpisode?.let(EpisodeLabels::formatLabel)
            ?: session.subtitle
            ?: ""
        val resolvedOverview = nonBlankOrNull(currentEpisode?.overview)
            ?: nonBlankOrNull(session.overview)
        return PlayerMetadata(
            title = resolvedTitle,
            subtitle = resolvedSubtitle,
            overview = resolvedOverview,
            backdropUrl = nonBlankOrNull(session.backdropUrl),
            posterUrl = nonBlankOrNull(session.posterUrl),
            logoUrl = nonBlankOrNull(session.logoUrl),
            detailLine = nonBlankOrNull(session.subtitle)
        )
    }
}
