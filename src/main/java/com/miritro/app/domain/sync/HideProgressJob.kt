/*
 * Asks the API to hide progress for key and tmdb; runCatching discards any failure and result.
 */
package com.miritro.app.domain.sync

private suspend fun hideProgressJob(key: String, tmdb: Long) {
        runCatching { WatchSyncManager.api.hideWatchProgress(key, tmdb) }
    }
