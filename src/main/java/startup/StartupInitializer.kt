/*
 * A singleton holding the init(Context) step the Application calls at start-up.
 */
package startup

import android.content.Context

/**
 * Start-up step run by the Application before telemetry. Nothing in this tree names a task for
 * it, so it has nothing to run yet.
 */
object StartupInitializer {
    fun init(context: Context) {
    }
}
