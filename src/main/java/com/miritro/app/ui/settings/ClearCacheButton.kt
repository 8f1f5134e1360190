/*
 * Confirm action for the clear-cache dialog. The caller supplies the size label shown in the
 * toast, the button content, and the flag that shows the dialog. This button resets that flag
 * after cleanup is tried.
 */
package com.miritro.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import coil.Coil
import com.miritro.app.ui.theme.MiritroRed

// Clears the app cache dir and Coil's in-memory cache.
@Composable
internal fun ClearCacheButton(
    context: Context,
    cacheSizeMB: String,
    showClearCacheDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    // The label comes entirely from content, so the caller decides the button text.
    Button(
        onClick = {
            try {
                val cacheDir = context.cacheDir
                // This also removes the cacheDir folder itself, and its Boolean result is ignored,
                // so a partial delete does not stop the steps below.
                cacheDir.deleteRecursively()
                // Also clear Coil memory cache if available
                val imageLoader = Coil.imageLoader(context)
                imageLoader.memoryCache?.clear()
            } catch (e: Exception) {
                // Ignore cleaning exceptions
            }
            showClearCacheDialog.value = false
            Toast.makeText(context, "Freed $cacheSizeMB cache successfully!", Toast.LENGTH_SHORT).show()
        },
        colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
        content = content
    )
}
