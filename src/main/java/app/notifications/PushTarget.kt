package app.notifications

/** Where a notification click leads: an allowlisted in-app route or an external https link. */
data class PushTarget(
    val route: String? = null,
    val url: String? = null,
    val notificationId: String? = null,
)
