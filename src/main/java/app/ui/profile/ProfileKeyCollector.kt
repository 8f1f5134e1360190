/*
 * Collects route keys and, only for the key "profile", reloads the user through refreshUser with
 * the given loading and user state. Other keys are ignored.
 */
package app.ui.profile

import androidx.compose.runtime.MutableState
import com.miritro.app.models.User
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileKeyCollector(
    private val loadingState: MutableState<Boolean>,
    private val userState: MutableState<User?>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value == "profile") {
            refreshUser(loadingState, userState)
        }
    }
}
