/*
 * Renders the body of the update prompt and runs the APK download and install flow from its
 * buttons. Every piece of changing state lives in MutableState holders passed in by the caller, so
 * this class and its owner read and write the same flags, and each write triggers recomposition.
 * Download calls set isDownloading first and then launch startApkDownload in the given coroutine
 * scope, passing it the shared states. Install checks the install-unknown-apps permission first.
 * Without it, the code sets waitingForPermissionReturn and opens the system settings screen; with
 * it, the code calls AppUpdateManager.installApk.
 */
package com.miritro.app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.MiritroRed
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. All progress, error and completion flags are the caller's
 * MutableState objects, so a new instance can be built on each composition without losing download
 * state. onStartDownload receives a progress callback and an error callback, and it is handed on
 * to startApkDownload.
 */
class InAppUpdateDialogCardContent(
    private val updateInfo: AppVersionInfo,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableFloatState,
    private val errorMessage: MutableState<String?>,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val isApkDownloaded: MutableState<Boolean>,
    private val apkFile: File,
    private val coroutineScope: CoroutineScope,
    private val waitingForPermissionReturn: MutableState<Boolean>,
    private val onStartDownload: suspend (
        onProgress: (Float) -> Unit,
        onError: (String?) -> Unit,
    ) -> Unit,
) {

    /**
     * Declared on ColumnScope, so it can only be called from inside a column's content lambda. It
     * reads the shared states directly, which is why it recomposes as the download advances.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .padding(20.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Circular badge, 54 dp across, behind the release icon: a dark fill with a
            // half-transparent red ring.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .background(Color(0xFF241014), CircleShape)
                    .border(1.dp, MiritroRed.copy(alpha = 0.5f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.NewReleases, contentDescription = "Update", modifier = Modifier.size(28.dp), tint = MiritroRed)
            }
            Spacer(modifier = Modifier.height(12.dp))

            Text("New Update Available! 🚀", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(4.dp))

            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1D1418),
                    border = BorderStroke(1.dp, MiritroRed.copy(alpha = 0.4f))
                ) {
                    // The pill shows the version offered by updateInfo, and the installed version
                    // name is placed beside it for comparison.
                    LatestVersionLabel(updateInfo)
                }
                Spacer(modifier = Modifier.width(8.dp))
                Text("Current: ${AppUpdateManager.CURRENT_VERSION_NAME}", color = Color(0xFF8E8E9F), fontSize = 11.sp)
            }
            Spacer(modifier = Modifier.height(12.dp))

            // weight(1f, fill = false) lets the details card take at most the height left after
            // the other children are measured. The buttons below therefore keep their space when
            // the details are long, and a short card is not stretched.
            Card(
                modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = CinemaCard),
                border = BorderStroke(1.dp, CinemaBorder)
            ) {
                UpdateCardDetails(updateInfo)
            }

            // APK Download progress
            if (isDownloading.value) {
                Spacer(modifier = Modifier.height(12.dp))
                // Progress is passed as a lambda, so the indicator reads
                // downloadProgress.floatValue each time it is drawn.
                LinearProgressIndicator(
                    progress = { downloadProgress.floatValue },
                    modifier = Modifier.fillMaxWidth().height(8.dp),
                    color = MiritroRed,
                    trackColor = CinemaBorder
                )
                Spacer(modifier = Modifier.height(6.dp))
                // toInt truncates the percentage: a progress value of 0.456 gives 45.6, which
                // prints as 45%.
                Text("Downloading APK: ${(downloadProgress.floatValue * 100).toInt()}%", color = Color(0xFF8E8E9F), fontSize = 12.sp)
            }

            // Error Message if any
            errorMessage.value?.let { msg ->
                Spacer(modifier = Modifier.height(8.dp))
                // Any non-null errorMessage is shown here, whether or not a download is running.
                // It is cleared to null before each new download attempt.
                Text(msg, color = Color(0xFFEF4444), fontSize = 12.sp, textAlign = TextAlign.Center)
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Primary wide actions row layout
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The Later button appears only for optional updates and only while nothing is
                // downloading. Its click records the dismissal for this versionCode before calling
                // onDismiss, so the record is written even if the caller tears the dialog down at
                // once.
                if (!updateInfo.isForced && !isDownloading.value) {
                    OutlinedButton(
                        onClick = { AppUpdateManager.setUpdateDismissed(context, updateInfo.versionCode); onDismiss() },
                        modifier = Modifier.weight(1f).height(46.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF9E9EB2)),
                        border = BorderStroke(1.dp, Color(0xFF262634))
                    ) {
                        Text("Later", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    }
                }

                // Download / Install APK button
                Button(
                    onClick = {
                        if (isApkDownloaded.value) {
                            // Install downloaded APK
                            if (!context.packageManager.canRequestPackageInstalls()) {
                                // Set before leaving for settings, so the caller can recheck the
                                // permission when the user returns. This composable does not
                                // install on return by itself.
                                waitingForPermissionReturn.value = true
                                Toast.makeText(context, "Please allow 'Install unknown apps' to update MiriTro", Toast.LENGTH_LONG).show()
                                // The settings intent is scoped to this app's package by the
                                // package: URI. FLAG_ACTIVITY_NEW_TASK lets startActivity work
                                // even if context is not an Activity.
                                val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                intent.data = Uri.parse("package:${context.packageName}")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            } else {
                                // This install branch runs only when the APK is flagged as
                                // downloaded and the package manager reports the install
                                // permission as granted.
                                AppUpdateManager.installApk(context, apkFile)
                            }
                        } else if (!isDownloading.value) {
                            // Start APK download
                            isDownloading.value = true
                            // The old error is cleared and isDownloading is set before the
                            // coroutine starts. The button disables itself on the next frame, so a
                            // quick second tap cannot launch a second download.
                            errorMessage.value = null
                            coroutineScope.launch {
                                startApkDownload(
                                    onStartDownload,
                                    apkFile,
                                    updateInfo,
                                    downloadProgress,
                                    isDownloading,
                                    errorMessage,
                                    context,
                                    isApkDownloaded
                                )
                            }
                        }
                    },
                    modifier = Modifier.weight(1f).height(46.dp),
                    enabled = !isDownloading.value || isApkDownloaded.value,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
                ) {
                    // The when branches are checked in order, so a downloaded APK reads "Install
                    // APK" even if isDownloading is still true. The same pair of flags drives the
                    // button's enabled state.
                    Text(
                        text = when {
                            // For example, isApkDownloaded true with isDownloading true gives
                            // "Install APK", and the button stays enabled.
                            isApkDownloaded.value -> "Install APK"
                            isDownloading.value -> "Downloading..."
                            else -> "Download APK"
                        },
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 13.sp
                    )
                }
            }

            // Secondary utility actions
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Re-download is offered only once a file is flagged as downloaded and no download
                // is in progress, so it cannot overlap a running download.
                if (isApkDownloaded.value && !isDownloading.value) {
                    // Its click deletes the file and swallows any exception. It then resets the
                    // downloaded flag, clears the error and starts the same download path as the
                    // main button.
                    TextButton(
                        onClick = {
                            try { apkFile.delete() } catch (_: Exception) {}
                            isApkDownloaded.value = false
                            errorMessage.value = null
                            isDownloading.value = true
                            coroutineScope.launch {
                                startApkDownload(
                                    onStartDownload,
                                    apkFile,
                                    updateInfo,
                                    downloadProgress,
                                    isDownloading,
                                    errorMessage,
                                    context,
                                    isApkDownloaded
                                )
                            }
                        }
                    ) {
                        Text("🔄 Re-download", color = Color(0xFFE0E0E0), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The browser link is always shown, whatever the download state, and opens
                // updateInfo.downloadUrl through AppUpdateManager.
                TextButton(
                    onClick = { AppUpdateManager.openBrowserDownload(context, updateInfo.downloadUrl) }
                ) {
                    Text("🌐 Browser", color = Color(0xFFE0E0E0), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
