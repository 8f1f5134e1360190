package com.miritro.app.ui.settings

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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
    // The safe cast yields null instead of throwing when the context is not a FragmentActivity,
    // such as a wrapped context.
    val activity = context as? FragmentActivity

    // These values are read from storage once and kept across recompositions. Plain `remember`
    // does not survive configuration changes, so they are read again after recreation.
    var biometricLockEnabled by remember { mutableStateOf(BiometricPromptManager.isBiometricLockEnabled(context)) }
    var streamingQuality by remember { mutableStateOf(UserRepository.getStreamingQuality(context)) }
    var downloadQuality by remember { mutableStateOf(UserRepository.getDownloadQuality(context)) }

    // Sheet and dialog visibility also uses plain `remember`, so an open sheet or dialog closes
    // after a configuration change.
    var showStreamQualitySheet by remember { mutableStateOf(false) }
    var showDownloadQualitySheet by remember { mutableStateOf(false) }
    var showClearCacheDialog by remember { mutableStateOf(false) }
    var showAboutDeveloperSheet by remember { mutableStateOf(false) }
    var manualUpdateInfo by remember { mutableStateOf<AppVersionInfo?>(null) }
    var showManualUpdateDialog by remember { mutableStateOf(false) }

    // Measured once, when the screen enters composition. Later changes to the cache are not
    // reflected until the screen is composed again.
    val cacheSize = remember {
        var size = 0L
        // An unreadable cache directory is reported as empty
        try { size = context.cacheDir.walkTopDown().filter { it.isFile }.sumOf { it.length() } } catch (e: Exception) {}
        size
    }
    // 1,572,864 bytes / 1,048,576 gives "1.5 MB". `format` uses the default locale, so some
    // locales show "1,5 MB".
    val cacheSizeMB = remember { "%.1f MB".format(cacheSize / (1024.0 * 1024.0)) }

    Scaffold(containerColor = CinemaBlack, topBar = {
        Row(Modifier.fillMaxWidth().padding(10.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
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
                Text("Streaming quality: $streamingQuality", Modifier.clickable { showStreamQualitySheet = true })
                Text("Download quality: $downloadQuality", Modifier.clickable { showDownloadQualitySheet = true })
            }
            item { Text("Biometric lock") }
            item { Text("Clear cache: $cacheSizeMB", Modifier.clickable { showClearCacheDialog = true }) }
            item {
                Text("Check for updates")
                Text("About the developer", Modifier.clickable { showAboutDeveloperSheet = true })
            }
            item { Text("Log out", Modifier.clickable { onLogout() }) }
        }

        if (showStreamQualitySheet) ModalBottomSheet(onDismissRequest = { showStreamQualitySheet = false }, containerColor = CinemaSurface) { }
        if (showDownloadQualitySheet) ModalBottomSheet(onDismissRequest = { showDownloadQualitySheet = false }, containerColor = CinemaSurface) { }
        if (showClearCacheDialog) AlertDialog(
            onDismissRequest = { showClearCacheDialog = false },
            confirmButton = { TextButton(onClick = { showClearCacheDialog = false }) { Text("Clear") } },
            dismissButton = { TextButton(onClick = { showClearCacheDialog = false }) { Text("Cancel") } },
            title = { Text("Clear cache") },
            text = { Text(cacheSizeMB) },
            containerColor = CinemaSurface
        )
        // Both flags must hold before the dialog shows. `manualUpdateInfo` is a delegated
        // property, so the null check cannot smart-cast it and `!!` is needed after it.
        if (showManualUpdateDialog && manualUpdateInfo != null) InAppUpdateDialog(updateInfo = manualUpdateInfo!!, onDismiss = { showManualUpdateDialog = false }) { _, _ -> }
        if (showAboutDeveloperSheet) ModalBottomSheet(onDismissRequest = { showAboutDeveloperSheet = false }, containerColor = Color(0xFF131019)) { }
    }
}
