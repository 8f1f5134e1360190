/*
 * Wraps one suspending call that downloads and installs the update held in a state holder,
 * reporting progress and errors through callbacks.
 */
package com.miritro.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.miritro.app.update.AppUpdateManager
import com.miritro.app.update.AppVersionInfo

internal class UpdateDownloadAction(
    private val context: Context,
    private val progressCb: (Float) -> Unit,
    private val errorCb: (String) -> Unit,
    private val availableUpdate: MutableState<AppVersionInfo?>,
) {

    /**
     * Needs availableUpdate to be non-null when called; otherwise the !! throws
     * NullPointerException before any download starts.
     */
    suspend fun invokeSuspend() {
        AppUpdateManager.downloadAndInstallApk(
            context,
            availableUpdate.value!!.downloadUrl,
            availableUpdate.value!!.versionCode,
            progressCb,
            errorCb
        )
    }
}
