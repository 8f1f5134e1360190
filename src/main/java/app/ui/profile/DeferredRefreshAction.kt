/*
 * When invoked, refreshes content caches, logs out the session, syncs the push user and then runs
 * the supplied callback, in that order.
 */
package app.ui.profile

import app.auth.ContentCacheRepository
import app.auth2.SessionManager
import app.notifications.PushManager

internal class DeferredRefreshAction(private val action: () -> Unit) {
    suspend operator fun invoke() {
        ContentCacheRepository.refreshCaches()
        SessionManager.logout()
        PushManager.syncUser()
        action.invoke()
    }
}
