/*
 * The update dialog's body and the release-notes panel it can show. The body builds an in-app
 * update card holder from the dialog's states and callbacks and composes its content with that
 * holder as receiver. The states are shared with the caller, so download progress, errors and the
 * downloaded flag are read and written in one place. The notes panel only reads the changelog and
 * scrolls it.
 */
package com.miritro.app.update

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** The update dialog's body: [InAppUpdateDialogCardContent] over the dialog's states. */
@Composable
internal fun ColumnScope.UpdateDialogContent(
    updateInfo: AppVersionInfo,
    isDownloading: MutableState<Boolean>,
    downloadProgress: MutableFloatState,
    errorMessage: MutableState<String?>,
    context: Context,
    onDismiss: () -> Unit,
    isApkDownloaded: MutableState<Boolean>,
    targetApkFile: File,
    coroutineScope: CoroutineScope,
    waitingForPermissionReturn: MutableState<Boolean>,
    onStartDownload: suspend (progressCallback: (Float) -> Unit, errorCallback: (String?) -> Unit) -> Unit
) {
    // A new holder is built on every recomposition, since it is not remembered, and Content runs
    // with it as receiver.
    with(
        InAppUpdateDialogCardContent(
            updateInfo, isDownloading, downloadProgress, errorMessage, context, onDismiss,
            isApkDownloaded, targetApkFile, coroutineScope, waitingForPermissionReturn, onStartDownload
        )
    ) { Content() }
}

/** The release notes of [updateInfo], scrolling inside the details card. */
@Composable
internal fun UpdateCardDetails(updateInfo: AppVersionInfo) {
    // Padding comes before the scroll, so the notes scroll inside the padded area while the
    // heading scrolls with them.
    Column(modifier = Modifier.padding(14.dp).fillMaxWidth().verticalScroll(rememberScrollState())) {
        Text("What's new", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        // The changelog is shown as received, in one text block.
        Text(updateInfo.changelog, color = Color(0xFFB8B8C6), fontSize = 12.sp, lineHeight = 18.sp)
    }
}
