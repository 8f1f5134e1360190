/*
 * Removes the given user from the shared list by id, then confirms the removal with a toast.
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun deleteUserSucceeded(
    context: Context,
    user: AdminUserView,
    registeredUsers: MutableState<List<AdminUserView>>
) {
    // Assigning a new list, not changing the old one, lets Compose notice the update.
    registeredUsers.value = registeredUsers.value.filter { it.id != user.id }
    Toast.makeText(context, "User ${user.name} removed successfully", Toast.LENGTH_SHORT).show()
}
