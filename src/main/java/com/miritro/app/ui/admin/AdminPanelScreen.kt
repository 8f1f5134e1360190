/*
 * Keeps all admin state in remembered MutableStates and hands the same instances to
 * AdminPanelScreenContent. That way every section reads and writes the same values. The user list
 * loads once when the screen enters composition. The delete dialog shows whenever userToDelete is
 * non-null, and clearing it hides the dialog again. All actions run in the screen's coroutine
 * scope, so leaving the screen cancels any still in flight.
 */
package com.miritro.app.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The admin panel: scraper domains, support and the registered users. It owns every state its sections edit. */
@Composable
fun AdminPanelScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember reads the engine's URL only once, so later changes in the engine do not refresh
    // this field while the screen stays open.
    val vegaDomainInput = remember { mutableStateOf(MiritroEngine.vegaBaseUrl) }
    val rogDomainInput = remember { mutableStateOf(MiritroEngine.rogBaseUrl) }
    val isTestingDomains = remember { mutableStateOf(false) }
    val testResultText = remember { mutableStateOf("") }
    val registeredUsers = remember { mutableStateOf<List<AdminUserView>>(emptyList()) }
    // Starts as true so the spinner shows before the first load returns.
    val isLoadingUsers = remember { mutableStateOf(true) }
    val userSearchQuery = remember { mutableStateOf("") }
    val userToDelete = remember { mutableStateOf<AdminUserView?>(null) }

    // The Unit key runs this once per entry into composition, and leaving the screen cancels the
    // load.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadAdminUsers(registeredUsers, isLoadingUsers) }
    }

    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                AdminBackButton(onBack)
                Text("Admin Panel", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        },
        containerColor = CinemaBlack
    ) { innerPadding ->
        AdminPanelScreenContent(
            innerPadding, context, coroutineScope, vegaDomainInput, rogDomainInput, isTestingDomains,
            testResultText, registeredUsers, isLoadingUsers, userSearchQuery, userToDelete
        )
    }

    // The dialog sits outside the Scaffold. Confirm, dismiss and Cancel all clear userToDelete.
    // Confirm clears it before launching deleteUser, so the dialog closes at once and cannot start
    // the same delete twice.
    userToDelete.value?.let { user ->
        AlertDialog(
            onDismissRequest = { userToDelete.value = null },
            title = { Text("Delete User?", color = TextPrimary, fontWeight = FontWeight.Bold) },
            text = { Text("Remove ${user.name} (${user.email}) permanently?", color = TextSecondary) },
            confirmButton = {
                Button(
                    onClick = {
                        userToDelete.value = null
                        coroutineScope.launch(Dispatchers.Main) { deleteUser(context, user, registeredUsers) }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
                ) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { userToDelete.value = null }) { Text("Cancel", color = TextSecondary) } },
            containerColor = CinemaSurface
        )
    }
}
