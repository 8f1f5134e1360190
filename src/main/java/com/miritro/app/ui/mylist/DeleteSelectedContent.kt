/*
 * Label of the delete-selection button: a white trash icon, an 8dp gap and bold white text with
 * the live count of selected ids. It takes RowScope as its receiver because it is placed inside a
 * Button's row, and it exposes its composable lambda through invoke.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class DeleteSelectedContent(
    private val selectedIds: SnapshotStateList<String>,
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * The icon has no content description, so screen readers rely on the text; with 2 ids selected
     * the label reads "Delete Selected (2)".
     */
    private val content: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = null,
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Delete Selected (${selectedIds.size})",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    override fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        (content as Function3<RowScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    }
}
