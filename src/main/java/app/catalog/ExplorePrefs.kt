package app.catalog

import android.content.Context

object ExplorePrefs {
    /**
     * Returns tab 0 when nothing is saved; larger stored values are capped at the last tab index.
     */
    fun getLastTab(context: Context): Int {
        val raw = context.getSharedPreferences("miritro_explore", Context.MODE_PRIVATE).getInt("last_tab", 0)
        return raw.coerceAtMost(ExploreTabs.count() - 1)
    }

    fun saveLastTab(context: Context, index: Int) {
        context.getSharedPreferences("miritro_explore", Context.MODE_PRIVATE)
            .edit()
            .putInt("last_tab", index)
            .apply()
    }
}
