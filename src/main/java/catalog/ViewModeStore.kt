/*
 * Stores the catalog view mode as its enum name in private SharedPreferences under one key. Reads
 * and writes both go through applicationContext, so they use the same file.
 */
package catalog

import android.content.Context

object ViewModeStore {
    private const val PREFS_NAME = "cv_catalog_prefs"
    private const val KEY_MODE = "view_mode"

    fun loadViewMode(context: Context): ViewMode {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val storedMode = prefs.getString(KEY_MODE, null)
        // A missing value becomes "", and a stored name with no matching constant makes valueOf
        // throw. Both cases fall back to GRID.
        return runCatching { ViewMode.valueOf(storedMode ?: "") }
            .getOrDefault(ViewMode.GRID)
    }

    fun saveViewMode(context: Context, mode: ViewMode) {
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MODE, mode.name)
            .apply()
    }
}
