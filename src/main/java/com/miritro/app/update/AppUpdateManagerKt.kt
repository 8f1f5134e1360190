/*
 * Shows an in-app update dialog and manages the downloaded APK for one target version.
 * InAppUpdateDialog holds the download, progress, error and install-readiness states in remembered
 * Compose state and passes them all to UpdateDialogContent. startApkDownload copies the caller's
 * progress and error callbacks into those states. isValidTargetApk and hasMatchingSignature decide
 * whether a file may be installed: it must be at least 2 MB, an archive the package manager can
 * parse, this app's package, the expected versionCode, and signed like the installed app. On each
 * resume the file is checked again, and installation starts once the install permission the dialog
 * was waiting for has been granted.
 */
package com.miritro.app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaSurface
import java.io.File

@Composable
fun InAppUpdateDialog(
    updateInfo: AppVersionInfo,
    onDismiss: () -> Unit,
    onDownload: suspend (progressCallback: (Float) -> Unit, errorCallback: (String?) -> Unit) -> Unit
) {
    val context = LocalContext.current
    // getExternalFilesDir can return null when external storage is unavailable, so the internal
    // cache directory is used instead.
    val downloadDir = remember { context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir }
    // The name carries the versionCode, so versionCode 42 gives MiriTro_v42.apk, and the cleanup
    // below keeps only that exact name.
    val targetApkFile = remember(updateInfo.versionCode) { File(downloadDir, "MiriTro_v${updateInfo.versionCode}.apk") }
    val isDownloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableFloatStateOf(0f) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    
    // Track if file is valid and ready to install
    val isApkDownloaded = remember(updateInfo.versionCode) {
        // Checked once per versionCode. A parsed archive that fails validation is deleted as a
        // side effect of this call.
        mutableStateOf(isValidTargetApk(context, targetApkFile, updateInfo.versionCode))
    }
    
    // Whether we are waiting for the user to return after granting install permission
    val waitingForPermissionReturn = remember { mutableStateOf(false) }
    // This scope is tied to the dialog's composition, so work launched in it stops when the dialog
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Clean up old/stale update files when the target version changes
    LaunchedEffect(updateInfo.versionCode) {
        try {
            // A file with the unversioned name is never a valid target, so it is removed every
            // time.
            val staleFile = File(downloadDir, "MiriTro_update.apk")
            if (staleFile.exists()) staleFile.delete()

            // With versionCode 42, MiriTro_v41.apk is deleted and MiriTro_v42.apk is kept;
            // listFiles returns null when the directory cannot be read, which the safe call skips.
            downloadDir.listFiles { _, name ->
                name.startsWith("MiriTro_") && name.endsWith(".apk") && name != "MiriTro_v${updateInfo.versionCode}.apk"
            }?.forEach { file -> file.delete() }
        } catch (e: Exception) {
            // Ignore cleanup errors
        }
    }

    // Check for file existence and permissions when resuming
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so the observer is moved to a new owner if it changes, and it is removed
    // when the dialog leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Checked again on every resume, because the file may have been completed or
                // removed while the app was in the background; an invalid archive that can be
                // parsed is deleted here.
                isApkDownloaded.value = isValidTargetApk(context, targetApkFile, updateInfo.versionCode)
                
                // If we were waiting for "Unknown Sources" permission and we now have it, trigger install
                if (isApkDownloaded.value && waitingForPermissionReturn.value) {
                    // If the permission is still missing, the waiting flag stays set, so a later
                    // resume tries again.
                    val canInstall = context.packageManager.canRequestPackageInstalls()
                    
                    if (canInstall) {
                        // The flag is cleared before installing so that the next resume does not
                        // start the install a second time.
                        waitingForPermissionReturn.value = false
                        isDownloading.value = false
                        AppUpdateManager.installApk(context, targetApkFile)
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Dismissal is blocked in two places, the guard in onDismissRequest and the DialogProperties
    // flags; both read isDownloading on each recomposition.
    Dialog(
        onDismissRequest = {
            // Prohibit dismiss if it's forced or if currently downloading
            if (!updateInfo.isForced && !isDownloading.value) {
                // The dismissed versionCode is recorded before the caller is told.
                AppUpdateManager.setUpdateDismissed(context, updateInfo.versionCode)
                onDismiss()
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !updateInfo.isForced && !isDownloading.value,
            dismissOnClickOutside = !updateInfo.isForced && !isDownloading.value,
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .heightIn(max = 580.dp)
                .border(1.dp, CinemaBorder, RoundedCornerShape(20.dp)),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = CinemaSurface)
        ) {
            // The states are passed as MutableState objects, so the content reads and writes the
            // same values this dialog and its lifecycle observer use.
            UpdateDialogContent(
                updateInfo = updateInfo,
                isDownloading = isDownloading,
                downloadProgress = downloadProgress,
                errorMessage = errorMessage,
                context = context,
                onDismiss = onDismiss,
                isApkDownloaded = isApkDownloaded,
                targetApkFile = targetApkFile,
                coroutineScope = coroutineScope,
                waitingForPermissionReturn = waitingForPermissionReturn,
                onStartDownload = onDownload
            )
        }
    }
}

/**
 * Runs the caller's download, writing its progress and errors into the dialog's states. A null
 * error means the download ended without one: the file is checked again for "Install APK".
 */
internal suspend fun startApkDownload(
    onStartDownload: suspend (onProgress: (Float) -> Unit, onError: (String?) -> Unit) -> Unit,
    apkFile: File,
    updateInfo: AppVersionInfo,
    downloadProgress: MutableFloatState,
    isDownloading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    context: Context,
    isApkDownloaded: MutableState<Boolean>
) {
    // Reset so that a retry does not start from the previous attempt's progress.
    downloadProgress.floatValue = 0f
    onStartDownload(
        { progress -> downloadProgress.floatValue = progress },
        { error ->
            errorMessage.value = error
            // The error callback is the only place here that ends the downloading state; a null
            // error means success and also arrives here.
            isDownloading.value = false
            // Example: a null error with a valid file sets isApkDownloaded to true; an error with
            // a partial file leaves it false.
            isApkDownloaded.value = isValidTargetApk(context, apkFile, updateInfo.versionCode)
        }
    )
}

private fun isValidTargetApk(context: Context, file: File, expectedVersionCode: Int): Boolean {
    // A file that is too small is rejected without parsing and is not deleted.
    if (!file.exists() || file.length() < 2097152) { // 2MB sanity check
        return false
    }
    return try {
        // Signing data is requested with the flag that matches the device's API level, so
        // hasMatchingSignature can read it.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }
        val pi = context.packageManager.getPackageArchiveInfo(file.absolutePath, flags)
        // If the archive cannot be parsed, pi is null and the version falls back to 0; the pi !=
        // null check below rejects it anyway.
        val archiveVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            pi?.longVersionCode?.toInt() ?: 0
        } else {
            @Suppress("DEPRECATION")
            pi?.versionCode ?: 0
        }
        // All four checks must pass: version, a parsed archive, the same package name, and the
        // same signer.
        if (archiveVersionCode == expectedVersionCode &&
            pi != null &&
            pi.packageName == context.packageName &&
            hasMatchingSignature(context, pi)
        ) {
            true
        } else {
            // Only archives that could be parsed are deleted; a file the package manager cannot
            // read is left in place.
            if (pi != null) file.delete() // clean up stale downloads
            false
        }
    } catch (e: Exception) {
        // Any exception while parsing counts as not valid and deletes nothing.
        false
    }
}

private fun hasMatchingSignature(context: Context, archive: PackageInfo): Boolean {
    val pm = context.packageManager
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        // With no signers, or an empty list, the check fails; otherwise every signer of the
        // archive must be a certificate of the installed app.
        val signers = archive.signingInfo?.apkContentsSigners
        !signers.isNullOrEmpty() && signers.all {
            pm.hasSigningCertificate(context.packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
        }
    } else {
        @Suppress("DEPRECATION")
        val archiveSignatures = archive.signatures
        @Suppress("DEPRECATION")
        val installedSignatures = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        // Before API 28 the two signature sets must be equal, ignoring order and duplicates.
        !archiveSignatures.isNullOrEmpty() &&
            installedSignatures != null &&
            archiveSignatures.toSet() == installedSignatures.toSet()
    }
}
