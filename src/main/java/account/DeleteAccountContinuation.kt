/*
 * Calls the account deletion endpoint. On success it refreshes content caches, logs out, syncs
 * push registration and then calls onDeleted, in that order. On a failed response or a caught
 * exception it instead sets deletingState to false, stores an error message and raises the error
 * flag, and onDeleted is not called.
 */
package account

import app.auth.ContentCacheRepository
import j1.z2_2
import app.notifications.PushManager
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages

internal suspend fun deleteAccountContinuation(
    onDeleted: () -> Unit,
    deletingState: z2_2,
    errorMessageState: z2_2,
    errorShownState: z2_2
) {
    try {
                        val response = ApiClient.apiService.deleteAccount()
                        if (response.isSuccessful) {
                        ContentCacheRepository.refreshCaches()
                        SessionManager.logout()
                        PushManager.syncUser()
                        // This callback runs only after the three cleanup calls above have
                        // returned.
                        onDeleted()
                        } else {
                        updateDialogOpen(deletingState, false)
                        updateStatusMessage(errorMessageState, ErrorMessages.errorBodyMessage(response))
                        updateErrorShown(errorShownState, true)
                        }
                    } catch (e: Exception) {
                        updateDialogOpen(deletingState, false)
                        updateStatusMessage(errorMessageState, ErrorMessages.throwableMessage(e))
                        updateErrorShown(errorShownState, true)
                    }
}
