/*
 * Runs MiritroEngine.syncDynamicScraperDomains and discards any exception it throws.
 */
package com.miritro.app.data.scraper

internal suspend fun syncScraperDomainsQuietly() {
    try {
        MiritroEngine.syncDynamicScraperDomains()
    } catch (e: Exception) {
        // Failures are ignored.
    }
}
