package com.miritro.app.update

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// TODO(In-app update)
@Composable
fun InAppUpdateDialog(
    updateInfo: AppVersionInfo,
    onDismiss: () -> Unit,
    onDownload: suspend (progressCallback: (Float) -> Unit, errorCallback: (String?) -> Unit) -> Unit
) {
    Text("Update ${updateInfo.versionName}")
}
