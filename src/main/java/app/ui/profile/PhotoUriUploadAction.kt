/*
 * Uploads an avatar from a content Uri and reflects progress in Compose state. It sets the
 * uploading flag and startMessage, calls updateAvatarFromUri, and on success stores the user,
 * shows successMessage and emits "home". Unlike the preset upload, it leaves loading state
 * untouched.
 */
package app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.events.RouteEvents
import com.miritro.app.models.User

internal class PhotoUriUploadAction(
    private val startMessage: String,
    private val context: Context,
    private val uri: Uri,
    private val uploadingState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val successMessage: String,
    private val userState: MutableState<User?>
) {
    suspend operator fun invoke() {
        uploadingState.value = true
        messageState.value = startMessage
        updateAvatarFromUri(context, uri)
            .onSuccess { updatedUser ->
                userState.value = updatedUser
                messageState.value = successMessage
                RouteEvents.emit("home")
            }
            .onFailure { error ->
                messageState.value = error.message ?: "Não foi possível atualizar a foto."
            }
        // Reset after both outcomes.
        uploadingState.value = false
    }
}
