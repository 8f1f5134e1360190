/*
 * Dismiss action for the clear-cache dialog. A click only sets the shared visibility flag to false
 * and leaves the cache untouched.
 */
package com.miritro.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ClearCacheDialogDismissButton(
    showClearCacheDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    TextButton(
        onClick = {
            showClearCacheDialog.value = false
        },
        content = content
    )
}
