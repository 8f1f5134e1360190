/*
 * Updates the shared list so the matching user carries the new status, then shows that status in a
 * toast.
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun toggleBlockSucceeded(
    context: Context,
    user: AdminUserView,
    newStatus: String,
    registeredUsers: MutableState<List<AdminUserView>>
) {
    // The map keeps the list's order and size and copies only entries whose id matches. Others are
    // reused unchanged.
    registeredUsers.value = registeredUsers.value.map {
        if (it.id == user.id) it.copy(status = newStatus) else it
    }
    Toast.makeText(context, "${user.name} status: $newStatus", Toast.LENGTH_SHORT).show()
}
