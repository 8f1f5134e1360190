/*
 * Describes one playable episode; episodeLabel renders season 2, episode 5 with audio "dub" as
 * "T2:E5 - DUB", dropping the suffix when audioType is null.
 */
package playback

data class PlayerEpisodeItem(
    val url: String,
    val title: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val audioType: String?,
    val overview: String?,
    val stillUrl: String?
) {
    val episodeLabel: String
        get() = buildString {
            append("T")
            append(seasonNumber)
            append(":E")
            append(episodeNumber)
            audioType?.let {
                append(" - ")
                append(it.uppercase())
            }
        }
}
