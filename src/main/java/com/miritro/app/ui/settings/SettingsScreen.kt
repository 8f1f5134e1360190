/*
 * Builds the settings screen as one composable. It reads the saved lock flag and the two quality
 * choices into remembered state, measures the cache directory, and lays the rows out in a scaffold
 * with a back button. The rows mostly just flip visibility flags. The sheets, dialogs and update
 * dialog drawn after the list read those flags, and the same state holders are passed by reference
 * to sibling composables that read and write them. The biometric switch writes its stored setting
 * and its state together, so the two stay in step.
 */
package com.miritro.app.ui.settings

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.security.BiometricPromptManager
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import com.miritro.app.update.AppVersionInfo
import com.miritro.app.update.InAppUpdateDialog

@Composable
fun SettingsScreen(onBack: () -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Null when the hosting context is not a FragmentActivity; turning the switch on then only
    // shows the unavailable toast.
    val activity = context as? FragmentActivity

    // Storage is read only on first composition; afterwards the value changes only through the
    // switch handler below, never by re-reading storage.
    val biometricLockEnabled = remember { mutableStateOf(BiometricPromptManager.isBiometricLockEnabled(context)) }
    val streamingQuality = remember { mutableStateOf(UserRepository.getStreamingQuality(context)) }
    val downloadQuality = remember { mutableStateOf(UserRepository.getDownloadQuality(context)) }

    // Sheet and dialog visibility also uses plain `remember`, so an open sheet or dialog closes
    // after a configuration change. The sibling parts read and set these states themselves.
    val showStreamQualitySheet = remember { mutableStateOf(false) }
    val showDownloadQualitySheet = remember { mutableStateOf(false) }
    val showClearCacheDialog = remember { mutableStateOf(false) }
    val showAboutDeveloperSheet = remember { mutableStateOf(false) }
    // Holds the version data for the manual update dialog; it starts null, and the dialog at the
    // end is drawn only once something has set it.
    val manualUpdateInfo = remember { mutableStateOf<AppVersionInfo?>(null) }
    val showManualUpdateDialog = remember { mutableStateOf(false) }

    // The walk covers every file under the cache directory and runs once; the remembered total is
    // not refreshed while this screen stays in composition, even after a clear.
    val cacheSize = remember {
        var size = 0L
        // An unreadable cache directory is reported as empty
        try { size = context.cacheDir.walkTopDown().filter { it.isFile }.sumOf { it.length() } } catch (e: Exception) {}
        size
    }
    // Converts to binary megabytes with one decimal, e.g. 3,670,016 bytes / 1,048,576 = 3.5, shown
    // as "3.5 MB"; format uses the default locale, so the decimal separator may be a comma.
    val cacheSizeMB = remember { "%.1f MB".format(cacheSize / (1024.0 * 1024.0)) }

    Scaffold(containerColor = CinemaBlack, topBar = {
        Row(Modifier.fillMaxWidth().padding(10.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // onBack is passed through unchanged, so leaving the screen is up to the caller.
            IconButton(onClick = onBack) { Text("<") }
            Spacer(Modifier.width(6.dp))
            Column(verticalArrangement = Arrangement.Top) {
                Text("Settings", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Text("Real-time streaming & app preferences", color = TextSecondary, fontSize = 12.sp)
            }
        }
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(18.dp, 8.dp)) {
            item {
                Text("Streaming quality: ${streamingQuality.value}", Modifier.clickable { showStreamQualitySheet.value = true })
                Text("Download quality: ${downloadQuality.value}", Modifier.clickable { showDownloadQualitySheet.value = true })
            }
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Biometric lock", Modifier.weight(1f))
                    // Turning off needs no check and takes effect at once; turning on goes through
                    // the prompt, and on error or when biometrics are unavailable the switch stays
                    // off because its state is left untouched.
                    Switch(checked = biometricLockEnabled.value, onCheckedChange = { enable ->
                        if (!enable) {
                            BiometricPromptManager.setBiometricLockEnabled(context, false)
                            biometricLockEnabled.value = false
                        } else if (activity != null && BiometricPromptManager.canAuthenticate(context)) {
                            // The lock is turned on only once the user has passed the prompt.
                            BiometricPromptManager.showBiometricPrompt(
                                activity = activity,
                                title = "Enable Biometric Lock",
                                subtitle = "Confirm fingerprint, face or PIN",
                                onSuccess = {
                                    BiometricPromptManager.setBiometricLockEnabled(context, true)
                                    biometricLockEnabled.value = true
                                },
                                onError = { err -> Toast.makeText(context, err, Toast.LENGTH_SHORT).show() }
                            )
                        } else {
                            Toast.makeText(context, "Biometric authentication is not available on this device", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
            // The label shows the size measured when this screen first composed, not a live value.
            item { Text("Clear cache: $cacheSizeMB", Modifier.clickable { showClearCacheDialog.value = true }) }
            // Receives the update and developer-sheet state holders that control the update dialog
            // and sheet drawn below the list.
            item { AppUpdatesSection(coroutineScope, context, manualUpdateInfo, showManualUpdateDialog, showAboutDeveloperSheet)(this) }
            item { LogoutSection(onLogout)(this) }
        }

        // Each sheet is composed only while its flag is true; dismissing resets the flag, and the
        // content receives both the flag and the quality state it edits.
        if (showStreamQualitySheet.value) ModalBottomSheet(onDismissRequest = { showStreamQualitySheet.value = false }, containerColor = CinemaSurface) {
            StreamQualitySheetContent(streamingQuality, context, showStreamQualitySheet)
        }
        if (showDownloadQualitySheet.value) ModalBottomSheet(onDismissRequest = { showDownloadQualitySheet.value = false }, containerColor = CinemaSurface) {
            DownloadQualitySheetContent(downloadQuality, context, showDownloadQualitySheet)
        }
        // The confirm button gets the context, the displayed size and the dialog flag; the text
        // uses the size measured at first composition.
        if (showClearCacheDialog.value) AlertDialog(
            onDismissRequest = { showClearCacheDialog.value = false },
            confirmButton = { ClearCacheButton(context, cacheSizeMB, showClearCacheDialog) { Text("Clear") } },
            dismissButton = { ClearCacheDialogDismissButton(showClearCacheDialog) { Text("Cancel") } },
            title = { Text("Clear cache") },
            text = { ClearCacheDialogText(cacheSizeMB) },
            containerColor = CinemaSurface
        )
        // Both flags must hold before the dialog shows.
        val updateInfo = manualUpdateInfo.value
        if (showManualUpdateDialog.value && updateInfo != null) InAppUpdateDialog(
            updateInfo = updateInfo,
            onDismiss = { showManualUpdateDialog.value = false },
            onDownload = { progress, error -> ManualUpdateDownloader(coroutineScope, context, manualUpdateInfo)(progress, error) }
        )
        // Shown while its flag is true, on a fixed dark colour rather than the theme surface;
        // dismissal clears the flag.
        if (showAboutDeveloperSheet.value) ModalBottomSheet(onDismissRequest = { showAboutDeveloperSheet.value = false }, containerColor = Color(0xFF131019)) { }
    }
}
