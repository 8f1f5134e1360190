/*
 * The manual update check and the link to the developer sheet for the settings card. A tap shows a
 * toast and then asks the update manager for the newest version in a coroutine. A null answer
 * means the server could not be reached. A higher version code fills the caller's info state and
 * opens the dialog; anything else reports that the app is current. The caller owns the dialog and
 * sheet flags, and this code only sets them.
 */
package com.miritro.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary
import com.miritro.app.update.AppUpdateManager
import com.miritro.app.update.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The update card's rows: a manual version check, which opens the update dialog when the backend
 * offers a newer build, and the way to the about-the-developer sheet.
 */
@Composable
internal fun AppUpdatesCardContent(
    coroutineScope: CoroutineScope,
    context: Context,
    manualUpdateInfo: MutableState<AppVersionInfo?>,
    showManualUpdateDialog: MutableState<Boolean>,
    showAboutDeveloperSheet: MutableState<Boolean>,
) {
    Column {
        Column(
            Modifier.fillMaxWidth().clickable {
                // The toast is shown before the coroutine starts, so it appears at once even when
                // the check is slow.
                Toast.makeText(context, "Checking for updates...", Toast.LENGTH_SHORT).show()
                coroutineScope.launch {
                    val info = AppUpdateManager.checkVersionOnline(context)
                    when {
                        info == null -> Toast.makeText(context, "Could not reach the update server", Toast.LENGTH_SHORT).show()
                        // Only a strictly higher version code counts: 42 offered over 41 installed
                        // opens the dialog, while an equal code is reported as the latest.
                        info.versionCode > AppUpdateManager.getInstalledVersionCode(context) -> {
                            // The info is set before the flag, so the dialog never opens without a
                            // version to show.
                            manualUpdateInfo.value = info
                            showManualUpdateDialog.value = true
                        }
                        else -> Toast.makeText(context, "You're on the latest version", Toast.LENGTH_SHORT).show()
                    }
                }
            }.padding(16.dp)
        ) {
            Text("Check for Updates", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The installed version name is read again on each composition.
            Text("Installed: ${AppUpdateManager.getInstalledVersionName(context)}", color = textSecondary, fontSize = 12.sp)
        }
        // This row only raises the sheet flag; the caller shows the sheet.
        Text(
            "About the Developer",
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.fillMaxWidth().clickable { showAboutDeveloperSheet.value = true }.padding(16.dp)
        )
    }
}
