/*
 * Body text of the clear-cache dialog. It embeds cacheSizeMB exactly as given and adds no unit, so
 * the caller's string should already carry one.
 */
package com.miritro.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.ui.theme.TextSecondary

@Composable
internal fun ClearCacheDialogText(
    cacheSizeMB: String,
) {
    Text(
        text = "This will remove temporary image and video buffer files ($cacheSizeMB) to free up storage space. Your login and offline downloads will remain safe.",
        color = TextSecondary
    )
}
