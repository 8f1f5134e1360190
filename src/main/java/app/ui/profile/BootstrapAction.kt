/*
 * Invoking the action only refreshes news through NotificationRepository.
 */
package app.ui.profile

import app.notifications.NotificationRepository

internal class BootstrapAction {
    suspend operator fun invoke() {
        NotificationRepository.refreshNews()
    }
}
