/*
 * Renders one row of the new-message user list for an index supplied by the lazy list. A click
 * runs MessageUserAction, which hands the user's id and searchState to setSearchTextValue and then
 * calls onSelect. On later renders, the row compares getSearchText(searchState) with its own id to
 * decide whether it shows a spinner or the trailing icon.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.AppPalette
import com.miritro.app.models.FollowUser
import q3.b0_2

/**
 * Per-index list content for a user row in the new-message list. While
 * selection is active, clicks are disabled and the selected user shows a
 * progress indicator instead of the trailing icon.
 */
internal class UserListItemContent(
    private val users: List<FollowUser>,
    private val highlightSelected: Boolean,
    private val onSelect: (FollowUser) -> Unit,
    private val searchState: MutableState<String?>,
) {
    /**
     * The scope parameter is never read; only index selects the row, and an index outside users
     * throws.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val user = users[index]
        // The spinner needs both conditions. For example, with ids "a" and "b", highlightSelected
        // true and "b" read from searchState, only row b spins, and with highlightSelected false
        // no row does.
        val selecting = highlightSelected && getSearchText(searchState) == user.id
        // Clicks depend only on highlightSelected, so every row is disabled at once, not just the
        // row that is selecting.
        val clickable = !highlightSelected
        val rowModifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = clickable,
                onClickLabel = "Conversar com " + user.displayName(),
                role = Role.Button,
                onClick = MessageUserAction(user, onSelect, searchState),
            )
            .heightIn(min = 64.dp)
        // A null or blank username yields no handle, so the second line is left out rather than
        // showing a bare "@".
        val handle = user.getUsername()?.takeUnless { it.isBlank() }

        Row(
            modifier = rowModifier.padding(horizontal = 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 44dp avatar, a 12dp gap, then a weighted column that takes the remaining width,
            // which keeps the 20dp trailing slot pinned to the row end.
            chatAvatar(user.displayName(), user.displayAvatar(), 44.dp, color = AppPalette.secondaryColor)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                oneLine(user.displayName(), color = AppPalette.contentColorValue, fontSize = 15.sp, fontWeight = b0_2.b.a())
                handle?.let {
                    oneLine("@$it", color = AppPalette.progressColorValue, fontSize = 12.5.sp)
                } }
            if (selecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = secondaryTextColor,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = IconCatalog.iconSlotLs,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = AppPalette.progressColorValue,
                )
            } }
    }
}
