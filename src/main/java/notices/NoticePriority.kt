/*
 * Maps a priority string to a level case-insensitively; a null or unrecognized value falls back to
 * INFO.
 */
package notices

enum class NoticePriority {
    INFO,
    IMPORTANT,
    CRITICAL,
    ;

    companion object {
        fun parse(raw: String?): NoticePriority {
            return when (raw?.lowercase()) {
                "critical" -> CRITICAL
                "important" -> IMPORTANT
                else -> INFO
            }
        }
    }
}
