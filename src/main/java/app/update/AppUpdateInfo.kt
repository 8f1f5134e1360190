/*
 * Holds the backend's update decision as one immutable value, with derived flags for forced and
 * optional updates and an empty default meaning no update.
 */
package app.update

/**
 * Normalized representation of the backend update decision.
 */
data class AppUpdateInfo(
    val updateAvailable: Boolean,
    val updateType: UpdateType,
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val storeUrl: String,
    val apkUrl: String,
) {
    /**
     * Both flags also require updateAvailable, so a FORCED type on an unavailable decision reads
     * as neither.
     */
    val isForced: Boolean get() = updateAvailable && updateType == UpdateType.FORCED
    val isOptional: Boolean get() = updateAvailable && updateType == UpdateType.OPTIONAL

    companion object {
        val EMPTY = AppUpdateInfo(
            updateAvailable = false,
            updateType = UpdateType.NONE,
            versionCode = 0,
            versionName = "",
            changelog = "",
            storeUrl = "",
            apkUrl = "",
        )
    }
}
