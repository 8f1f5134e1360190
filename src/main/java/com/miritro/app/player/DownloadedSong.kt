/*
 * Holds the metadata of a locally stored track, with downloadedAt defaulting to the moment the
 * instance is created.
 */
package com.miritro.app.player

data class DownloadedSong(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val duration: String,
    val durationSeconds: Int,
    val localFilePath: String,
    val fileSizeBytes: Long,
    val artworkUrl: String,
    val downloadedAt: Long = System.currentTimeMillis()
)
