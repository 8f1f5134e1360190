/*
 * Calls the given Action once, from a suspend function; returns nothing.
 */
package app.ui.navigation

import callbacks.Action

suspend fun invokeCallbackJob(action: Action) {
    action()
}
