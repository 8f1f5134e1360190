/*
 * Sends a profile update built from the form state holders. On success it re-fetches the current
 * user to refresh the stored copy, then syncs push and shows the success message. Display name and
 * username are sent only when non-blank, and age only when the number text parses. Country, state,
 * city and gender are always sent. A failed update, or a thrown exception, sets the status message
 * and raises the error flag. A failed refresh is silently ignored. updateAnalytics receives true
 * before the work and false after it.
 */
package account

import j1.z2_2
import app.notifications.PushManager
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import app.ui.components.recomposeTextLimitHint

internal suspend fun updateProfileContinuation(
    successMessage: String,
    savingState: z2_2,
    statusState: z2_2,
    errorShownState: z2_2,
    displayNameState: z2_2,
    usernameState: z2_2,
    countryState: z2_2,
    stateState: z2_2,
    cityState: z2_2,
    numberState: z2_2,
    genderState: z2_2
) {
    updateAnalytics(savingState, true)
    updateStatusMessage(statusState, null)
    updateErrorShown(errorShownState, false)
    try {
        val nextUser = mutableMapOf<String, Any>()
        if (!displayNameState.readNickname().isBlank()) {
            // The display name goes through recomposeTextLimitHint instead of trim.
            nextUser["display_name"] = displayNameState.readNickname().recomposeTextLimitHint()
        }
        if (!usernameState.readDisplayName().isBlank()) {
            nextUser["username"] = usernameState.readDisplayName().trim()
        }
        // These fields are sent even when they trim to an empty string, unlike the name fields
        // above.
        nextUser["country"] = countryState.readCountry().trim()
        nextUser["state"] = stateState.readState().trim()
        nextUser["city"] = cityState.readCity().trim()
        // Example: "042" becomes the age "42", while " 42" or "abc" gives null and no age is sent.
        val number = numberState.readNumber().toIntOrNull()
        if (number != null) {
            nextUser["age"] = number.toString()
        }
        nextUser["gender"] = genderState.readGender()

        val response = ApiClient.apiService.updateProfile(nextUser)
        if (!response.isSuccessful) {
            updateStatusMessage(statusState, ErrorMessages.errorBodyMessage(response))
            updateErrorShown(errorShownState, true)
        } else {
            // Refreshing the cached user is best effort; the profile is already saved.
            try {
                val meResponse = ApiClient.apiService.getMe()
                if (meResponse.isSuccessful) {
                    val user = ResponseParser.parseUser(meResponse.body())
                    if (user != null) {
                        SessionManager.saveUser(user)
                    }
                }
            } catch (ignored: Throwable) {
            }
            // This runs whether or not the refresh above worked.
            PushManager.syncUser()
            updateStatusMessage(statusState, successMessage)
        }
    } catch (e: Exception) {
        updateStatusMessage(statusState, ErrorMessages.throwableMessage(e))
        updateErrorShown(errorShownState, true)
    }
    updateAnalytics(savingState, false)
}
