package app.comments

import cq.g_2
import wp.s_2

// Reloads the comments when an emitted path concerns "comments/".
internal class CommentPathListener(
    private val viewModel: CommentsViewModel,
) : g_2<String> {
    /**
     * Entry point for the g_2 contract; all path handling lives in onPathChanged.
     */
    override suspend fun b(value: String) {
        onPathChanged(value)
    }
    suspend fun onPathChanged(path: String) {
        if (s_2.U(path, "comments/")) {
            viewModel.reload()
        }
    }
}
