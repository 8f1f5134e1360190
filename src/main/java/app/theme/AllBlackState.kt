/*
 * Holds one app-wide all-black flag in Compose state, so composables that read it recompose when
 * it changes. The flag is saved under all_black in the cv_ui_prefs shared preferences. init loads
 * the saved value once, and setAllBlack updates the flag and saves it.
 */
package app.theme

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AllBlackState {
    private var appContext: Context? = null
    private val allBlackState: MutableState<Boolean> = mutableStateOf(false)

    fun isAllBlack(): Boolean {
        return allBlackState.value
    }

    private fun updateAllBlackState(new_all_black_state: Boolean) {
        allBlackState.value = new_all_black_state
    }

    fun setAllBlack(context: Context, enabled: Boolean) {
        // Loading happens first so the stored value cannot overwrite the new one set next.
        if (appContext == null) {
            init(context)
        }
        updateAllBlackState(enabled)
        try {
            (appContext ?: context.applicationContext).getSharedPreferences("cv_ui_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("all_black", enabled)
                .apply()
        } catch (e: Throwable) {
            // Ignore persistence errors
        }
    }

    fun init(context: Context) {
        // This runs only once: later calls keep the first application context and the current
        // value. A failed read falls back to false.
        if (appContext != null) return
        appContext = context.applicationContext
        try {
            val isAllBlack = appContext?.getSharedPreferences("cv_ui_prefs", Context.MODE_PRIVATE)
                ?.getBoolean("all_black", false) ?: false
            updateAllBlackState(isAllBlack)
        } catch (e: Throwable) {
            updateAllBlackState(false)
        }
    }
}
