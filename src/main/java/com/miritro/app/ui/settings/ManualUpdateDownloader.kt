/*
 * Downloads and installs the update described by manualUpdateInfo, passing the progress and error
 * callbacks on to AppUpdateManager.
 */
package com.miritro.app.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.update.AppUpdateManager
import com.miritro.app.update.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ManualUpdateDownloader(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val manualUpdateInfo: MutableState<AppVersionInfo?>,
) {
    suspend operator fun invoke(progressCb: (Float) -> Unit, errorCb: (String) -> Unit) {
        // launch returns at once, so invoke does not wait for the download.
        coroutineScope.launch {
            // !! throws if manualUpdateInfo.value is null when the coroutine runs.
            AppUpdateManager.downloadAndInstallApk(context, manualUpdateInfo.value!!.downloadUrl, manualUpdateInfo.value!!.versionCode, progressCb, errorCb)
        }
    }
}
