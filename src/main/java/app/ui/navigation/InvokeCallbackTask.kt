/*
 * Invokes the supplied Action a single time from suspending code, nothing returned.
 */
package app.ui.navigation

import callbacks.Action

suspend fun invokeCallbackTask(action: Action) {
    action()
}
