/*
 * Writes the liked song ids, the playlist and the play history into private shared preferences,
 * storing both song lists as JSON arrays built with songToJson.
 */
package com.miritro.app.player

import android.content.Context
import org.json.JSONArray

private suspend fun savePreferences(context: Context) {
        try {
            val prefs = context.getSharedPreferences("miritro_music_prefs", Context.MODE_PRIVATE)
            val edit = prefs.edit()
            edit.putStringSet("liked_songs", MusicPlayerManager.likedSongIds.toSet())

            // Save current playlist as JSON
            val playlistJson = JSONArray()
            // toList iterates over a copy of the playlist rather than the live collection.
            MusicPlayerManager.playlistSongs.toList().forEach { song ->
                playlistJson.put(MusicPlayerManager.songToJson(song))
            }
            edit.putString("playlist_json", playlistJson.toString())

            // Save playback history as JSON
            val historyJson = JSONArray()
            MusicPlayerManager.musicHistory.toList().forEach { song ->
                historyJson.put(MusicPlayerManager.songToJson(song))
            }
            edit.putString("history_json", historyJson.toString())

            // apply writes asynchronously, and an exception before this line means nothing is
            // saved.
            edit.apply()
        } catch (e: Exception) {
            // Ignore
        }
    }
