/*
 * Maps a notice type string to an enum case-insensitively; a null or unrecognized value becomes
 * BANNER.
 */
package notices

enum class NoticeType {
    BANNER,
    ALERT,
    POPUP,
    MODAL,
    MAINTENANCE,
    ;

    companion object {
        fun parse(raw: String?): NoticeType = when (raw?.lowercase()) {
            "alert" -> ALERT
            "popup" -> POPUP
            "modal" -> MODAL
            "maintenance" -> MAINTENANCE
            else -> BANNER
        }
    }
}
