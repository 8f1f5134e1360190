/*
 * Dispatches a notification type to one of four navigation callbacks; null or unknown types fall
 * through to missions.
 */
package app.ui.community

import java.util.Locale

class NotificationRouter(
    private val onCompose: () -> Unit,
    private val onFeed: () -> Unit,
    private val onProfile: () -> Unit,
    val onMissions: () -> Unit
) {
    fun route(type: String?) {
        // Root locale keeps matching independent of the device language.
        when (type?.lowercase(Locale.ROOT)) {
            "like", "reply" -> onFeed()
            "profile", "email" -> onProfile()
            "post" -> onCompose()
            else -> onMissions()
        }
    }
}
