/*
 * Switches the current song to its music video. A video URL for vid is resolved on the IO
 * dispatcher. If a URL comes back, the manager's video state is set and the player's item is
 * replaced with one pointing at that URL, keeping the song's metadata and current position. If no
 * URL comes back, a short toast is shown.
 */
package com.miritro.app.player

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyVideoMode(song: SongItem, player: ExoPlayer, wasPlaying: Boolean, context: Context, vid: String) {
                val url = withContext(Dispatchers.IO) {
                    MusicRepository.resolveYouTubeVideoStream(vid)
                }
                // A null or blank URL leaves isVideoMode, activeVideoStreamUrl and the player
                // unchanged.
                if (!url.isNullOrBlank()) {
                    MusicPlayerManager.activeVideoStreamUrl = url
                    MusicPlayerManager.isVideoMode = true
                    val metadata = MediaMetadata.Builder()
                        .setTitle(song.title)
                        .setArtist(song.artist)
                        .setAlbumTitle(song.album)
                        .setArtworkUri(Uri.parse(MusicPlayerManager.getResolvedArtworkUrl(song)))
                        .build()
                    val videoUri = MediaItem.Builder()
                        .setMediaId(song.id)
                        .setUri(url)
                        .setMediaMetadata(metadata)
                        .build()
                    // The current position is used as the start point, so audio at 42,000 ms
                    // continues as video from 42,000 ms.
                    player.setMediaItem(videoUri, player.currentPosition)
                    player.prepare()
                    // play() is called only when wasPlaying is true.
                    if (wasPlaying) player.play()
                } else {
                    Toast.makeText(context, "Music video unavailable for this track", Toast.LENGTH_SHORT).show()
                }
            }
