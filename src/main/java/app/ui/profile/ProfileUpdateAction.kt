/*
 * Removes the user's avatar while driving Compose state. On success it stores the returned user,
 * shows successMessage, clears loadingState and emits "home". On failure it shows the error's
 * message, or fallbackMessage when there is none.
 */
package app.ui.profile

import androidx.compose.runtime.MutableState
import app.events.RouteEvents
import com.miritro.app.models.User

internal class ProfileUpdateAction(
    private val startMessage: String,
    private val uploadingState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val successMessage: String,
    private val userState: MutableState<User?>,
    private val loadingState: MutableState<Boolean>,
    private val fallbackMessage: String
) {
    suspend operator fun invoke() {
        uploadingState.value = true
        messageState.value = startMessage
        removeAvatar()
            .onSuccess { updatedUser ->
                userState.value = updatedUser
                messageState.value = successMessage
                loadingState.value = false
                RouteEvents.emit("home")
            }
            .onFailure { error ->
                messageState.value = error.message ?: fallbackMessage
            }
        // Reset after both outcomes so the uploading indicator ends.
        uploadingState.value = false
    }
}
