/*
 * Filters the hoisted user list each time it recomposes, then draws one row per match. Block and
 * Unblock call toggleUserBlock with the same list state the screen owns. Delete only sets
 * userToDelete, so the parent screen's dialog asks before anything is removed. While loading, the
 * spinner shows above whatever rows are already present.
 */
package com.miritro.app.ui.admin

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The registered users, narrowed by name or email, each with block/unblock and delete. */
@Composable
internal fun AdminPanelScreenUsers(
    registeredUsers: MutableState<List<AdminUserView>>,
    isLoadingUsers: MutableState<Boolean>,
    userSearchQuery: MutableState<String>,
    coroutineScope: CoroutineScope,
    context: Context,
    userToDelete: MutableState<AdminUserView?>
) {
    // Trimming means "  ann " matches "Ann", and a query of only spaces shows everyone.
    val query = userSearchQuery.value.trim()
    // A user matches if the query is in the name or the email, ignoring case. For example, "GMAIL"
    // matches any address containing "gmail".
    val shown = registeredUsers.value.filter {
        query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.email.contains(query, ignoreCase = true)
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The count is of all users, not of the filtered rows, so it does not change while
        // searching.
        Text("Registered Users (${registeredUsers.value.size})", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = userSearchQuery.value,
            onValueChange = { userSearchQuery.value = it },
            label = { Text("Search by name or email", fontSize = 12.sp) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MiritroRed, unfocusedBorderColor = CinemaBorder, focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        )
        if (isLoadingUsers.value) CircularProgressIndicator(color = MiritroRed)
        // This is a plain Column, so every matching row is composed at once.
        shown.forEach { user ->
            val blocked = user.status == "blocked"
            // Only the exact status "blocked" counts as blocked. Any other value shows ACTIVE and
            // offers Block.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CinemaCard).padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(user.name, color = TextPrimary, fontWeight = FontWeight.Bold)
                    Text(user.email, color = TextSecondary, fontSize = 12.sp)
                    // Tags are joined in a fixed order. For example, a blocked admin without
                    // premium shows "BLOCKED • ADMIN" in red.
                    Text(
                        listOfNotNull(
                            if (blocked) "BLOCKED" else "ACTIVE",
                            "ADMIN".takeIf { user.isAdmin },
                            "PREMIUM".takeIf { user.isPremium }
                        ).joinToString(" • "),
                        color = if (blocked) MiritroRed else Color(0xFF10B981),
                        fontSize = 11.sp
                    )
                }
                TextButton(onClick = { coroutineScope.launch(Dispatchers.Main) { toggleUserBlock(context, user, registeredUsers) } }) {
                    Text(if (blocked) "Unblock" else "Block", color = TextPrimary)
                }
                // Setting userToDelete opens the confirmation dialog in AdminPanelScreen; nothing
                // is deleted here.
                TextButton(onClick = { userToDelete.value = user }) { Text("Delete", color = MiritroRed) }
            }
        }
    }
}
