/*
 * Suspends while submitPostReport runs for the id and reason, then passes its result to setError.
 */
package app.ui.community

suspend fun PostViewModel.LoadAndApply(id: String, reason: String) {
    setError(submitPostReport(id, reason))
}
