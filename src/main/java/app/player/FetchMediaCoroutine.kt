/*
 * Suspending wrapper that builds a media source for a URL through
 * PlaylistSourceFactory.createMediaSource2.
 */
package app.player

import app.cast.PlaylistSourceFactory
import app.cast.TemplateBlockFetcher

private suspend fun fetchMedia(url: String, call: TemplateBlockFetcher.CallCanceller) =
    PlaylistSourceFactory.createMediaSource2(url, null, call)
