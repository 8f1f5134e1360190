/*
 * Body text of the delete dialog, stating how many watch history entries will be removed.
 */
package com.miritro.app.ui.mylist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.miritro.app.ui.theme.TextSecondary

class DeleteConfirmMessage(
    private val selectedIds: SnapshotStateList<String>,
) : Function2<Composer, Int, Unit> {
    /**
     * size is read during composition, so the text follows the selection: with 3 ids selected it
     * reads "delete 3 item(s)", and it updates if the list changes while the dialog is open.
     */
    private val content: @Composable () -> Unit = {
        Text(
            text = "Are you sure you want to delete ${selectedIds.size} item(s) from your watch history? This action cannot be undone.",
            color =
                TextSecondary,
        )
    }

    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
