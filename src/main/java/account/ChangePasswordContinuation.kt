/*
 * Sends a password change request and reports the outcome through the passed state holders. Before
 * the request it sets the saving flag, clears the status message and lowers the error flag. On
 * success it shows the success message and empties all three password fields. On a rejected
 * response or a caught exception it shows a message and raises the error flag. The saving flag is
 * cleared afterwards on every path the catch covers.
 */
package account

import j1.z2_2
import app.auth2.ApiClient
import app.errormessages.ErrorMessages

internal suspend fun changePasswordContinuation(
    successMessage: String,
    savingState: z2_2,
    statusState: z2_2,
    errorShownState: z2_2,
    newPasswordState: z2_2,
    currentPasswordState: z2_2,
    confirmPasswordState: z2_2
) {
    // These resets run before the network call, so a message from an earlier attempt is not left
    // on screen while this one is pending.
    updatePasswordSaving(savingState, true)
    updatePasswordStatusMessage(statusState, null)
    updatePasswordErrorShown(errorShownState, false)
    try {
        val body = mutableMapOf<String, Any>("new_password" to readNewPassword(newPasswordState))
        // A blank current password is left out of the body entirely rather than sent as an empty
        // string.
        if (!readCurrentPassword(currentPasswordState).isBlank()) {
            body["current_password"] = readCurrentPassword(currentPasswordState)
        }
        val response = ApiClient.apiService.changePassword(body)
        // A missing body or missing "success" flag counts as success.
        if (response.isSuccessful && response.body()?.get("success")?.asBoolean != false) {
            updatePasswordStatusMessage(statusState, successMessage)
            updatePasswordErrorShown(errorShownState, false)
            updateCurrentPassword(currentPasswordState, "")
            updateNewPassword(newPasswordState, "")
            updateConfirmPassword(confirmPasswordState, "")
        } else {
            // The body's "message" is used unless it is absent or JSON null. Otherwise
            // errorBodyMessage(response) is passed to translateMessage as the fallback.
            updatePasswordStatusMessage(statusState, ErrorMessages.translateMessage(
                    response.body()?.get("message")?.takeUnless { it.isJsonNull }?.asString,
                    ErrorMessages.errorBodyMessage(response)
            ))
            updatePasswordErrorShown(errorShownState, true)
        }
    } catch (e: Exception) {
        updatePasswordStatusMessage(statusState, ErrorMessages.throwableMessage(e))
        updatePasswordErrorShown(errorShownState, true)
    }
    // This runs after both branches and after a caught Exception, so the saving state is always
    // reset.
    updatePasswordSaving(savingState, false)
}
