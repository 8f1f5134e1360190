/*
 * Sends a new VegaMovies domain to MiritroEngine, then shows a toast saying whether the engine
 * reported a live sync or only a local update.
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast
import com.miritro.app.data.scraper.MiritroEngine

suspend fun syncVegaMoviesDomain(url: String, context: Context) {
    val isOnline = MiritroEngine.updateScraperDomainLive("vegamovies", url, context)
    Toast.makeText(context, if (isOnline) "VegaMovies synced live!" else "Updated locally!", Toast.LENGTH_SHORT).show()
}
