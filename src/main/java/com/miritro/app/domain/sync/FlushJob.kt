/*
 * Suspends until WatchSyncManager.syncNow completes, and passes on any exception it throws.
 */
package com.miritro.app.domain.sync

private suspend fun flushJob() {
        WatchSyncManager.syncNow()
    }
