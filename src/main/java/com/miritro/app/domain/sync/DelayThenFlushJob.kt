/*
 * Suspends for ms milliseconds, then pulls remote state through WatchSyncManager.pullRemote;
 * cancellation during the wait skips the pull.
 */
package com.miritro.app.domain.sync

import kotlinx.coroutines.delay

private suspend fun delayThenFlushJob(ms: Long) {
        delay(ms)
        WatchSyncManager.pullRemote()
    }
