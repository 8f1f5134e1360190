/*
 * Applies a preset avatar to the user's profile while driving Compose state. It sets the uploading
 * flag and startMessage, then syncs the avatar from preset.avatarUrl(256). On success it stores
 * the returned user, shows successMessage, clears loadingState and emits a "home" route event.
 */
package app.ui.profile

import androidx.compose.runtime.MutableState
import app.events.RouteEvents
import com.miritro.app.models.User

internal class PhotoUploadAction(
    private val startMessage: String,
    private val preset: AvatarPresets.Preset,
    private val uploadingState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val successMessage: String,
    private val userState: MutableState<User?>,
    private val loadingState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        uploadingState.value = true
        messageState.value = startMessage
        val avatarUrl = preset.avatarUrl(256)
        syncAvatarFromUrl(avatarUrl)
            .onSuccess { updatedUser ->
                userState.value = updatedUser
                messageState.value = successMessage
                loadingState.value = false
                RouteEvents.emit("home")
            }
            .onFailure { error ->
                messageState.value = error.message ?: "Não foi possível atualizar a foto."
            }
        // Reset after both the success and the failure branch.
        uploadingState.value = false
    }
}
