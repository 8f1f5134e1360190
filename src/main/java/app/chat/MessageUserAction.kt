/*
 * Click handler that passes searchState and the user's id to setSearchTextValue first, then hands
 * the user to onSelect.
 */
package app.chat

import androidx.compose.runtime.MutableState
import com.miritro.app.models.FollowUser

internal class MessageUserAction(private val user: FollowUser, private val onSelect: (FollowUser) -> Unit, private val searchState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        setSearchTextValue(searchState, user.id)
        onSelect(user)
    }
}
