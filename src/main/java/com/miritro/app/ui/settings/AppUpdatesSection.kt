/*
 * Renders the "Application & Updates" settings group as one lazy-list item: a bold red header with
 * spacing, then a rounded card whose body is drawn by AppUpdatesCardContent. The class keeps no
 * state of its own. It holds the coroutine scope, the context and three MutableState holders, and
 * passes the same references on unchanged. So anything the card content writes to those holders is
 * seen by whoever created them.
 */
package com.miritro.app.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.cinemaSurface
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.update.AppVersionInfo
import kotlinx.coroutines.CoroutineScope

class AppUpdatesSection(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val manualUpdateInfo: MutableState<AppVersionInfo?>,
    private val showManualUpdateDialog: MutableState<Boolean>,
    private val showAboutDeveloperSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { scope.run {
        Spacer(Modifier.height(20.dp))
        Text("Application & Updates", color = miritroRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = cinemaSurface)
        ) {
            AppUpdatesCardContent(coroutineScope, context, manualUpdateInfo, showManualUpdateDialog, showAboutDeveloperSheet)
        }
    } }
}
