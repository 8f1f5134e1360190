/*
 * Gives a logout hook whose body is empty, so calling it changes nothing.
 */
package com.miritro.app.domain.sync

/**
 * Watch-progress sync. Its engine (outbox, flush jobs) is not in the build, so a logout has no
 * queued progress to drop.
 */
object WatchSyncManager {
    fun onLogout() {}
}
