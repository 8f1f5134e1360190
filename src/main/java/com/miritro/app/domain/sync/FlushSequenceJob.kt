/*
 * Runs flush, pullRemote, then reloadLocal, each finishing before the next; an exception skips
 * later steps.
 */
package com.miritro.app.domain.sync

private suspend fun flushSequenceJob() {
        WatchSyncManager.flush()
        WatchSyncManager.pullRemote()
        WatchSyncManager.reloadLocal()
    }
