/*
 * Calls ensureToken ahead of need and discards its result.
 */
package com.miritro.app.data.scraper

internal suspend fun MovieboxEngine.prewarmBody() {
        ensureToken()
    }
