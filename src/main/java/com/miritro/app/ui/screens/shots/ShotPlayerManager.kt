/*
 * Keeps one player per shot for a sliding window of shots, in a Compose state map keyed by shot
 * id. updateWindow releases players that left the window, prepares players for new shots, reusing
 * warm cache entries when present, and plays only the focused shot. The active flag and currentId
 * are shared with prepareShot, which reads them to decide whether a new player starts, so both are
 * set before preparing. Players whose stream needs an IO build are filled in later by a coroutine
 * that first checks the holder is still current.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import com.miritro.app.cast.StreamUtils
import com.miritro.app.models.Shot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.PlayerFactory
import app.cast.PlaylistSourceFactory
import app.cast.StreamFormat

internal class ShotPlayerManager(
    private val context: Context,
    private val scope: CoroutineScope
) {
    private var currentId: Long? = null
    /**
     * deactivate clears this, so later window updates and async preparations keep every player
     * paused until activate sets it again.
     */
    private var active = true

    val players = mutableStateMapOf<Long, PlayerHolder>()

    /**
     * A null id pauses every player while still marking the manager active.
     */
    fun activate(id: Long?) {
        active = true
        currentId = id
        players.forEach { (pid, h) ->
            if (id != null && pid == id) {
                h.player.play()
            } else {
                h.player.pause()
            }
        }
    }

    /**
     * Players are only stopped from auto-playing, not released, so activate can resume them.
     */
    fun deactivate() {
        active = false
        players.values.forEach { h ->
            h.player.playWhenReady = false
        }
    }

    fun pause2() = deactivate()

    fun releaseAll() {
        players.values.forEach {
            // Marked released before the release call so a preparation coroutine still running
            // sees it and leaves the player alone.
            it.released = true
            it.player.release()
        }
        players.clear()
    }

    /**
     * The new player plays only if this shot is the current focus and the manager is active.
     */
    fun replaceShot(shot: Shot) {
        // Destruir player antigo e criar um novo do zero, descartando o estado anterior de stream.
        players.remove(shot.id)?.let {
            it.released = true
            it.player.release()
        }
        prepareShot(shot)
    }

    fun updateWindow(window: List<Shot>, focusId: Long?) {
        // Set first because prepareShot reads currentId for each new player.
        currentId = focusId

        val windowIds = window.map { it.id }.toSet()
        // Keys are copied to a list before removal so the map is not changed while being iterated.
        val toRemove = players.keys.filter { it !in windowIds }
        toRemove.forEach { id ->
            players.remove(id)?.let {
                it.released = true
                it.player.release()
            }
        }

        // Criar players para novos itens da janela
        window.forEach { shot ->
            if (!players.containsKey(shot.id)) {
                prepareShot(shot)
            }
        }

        // Quem está no foco reproduz; vizinhos ficam preparados e pausados
        players.forEach { (id, h) ->
            if (active && focusId != null && id == focusId) {
                h.player.play()
            } else {
                h.player.pause()
            }
        }
    }

    private fun prepareShot(shot: Shot) {
        // Só o focusId reproduz; vizinhos ficam pausados até o foco chegar.
        val warmEntry = ShotWarmCache.takePlayer(shot.id)
        // A warm cache entry is reused when one exists for this id; otherwise a new short-buffer
        // player is created.
        val player = warmEntry?.player ?: PlayerFactory.createShortBufferPlayer(context)
        val holder = PlayerHolder(player)
        players[shot.id] = holder

        val shouldPlay = active && currentId == shot.id
        holder.player.playWhenReady = shouldPlay

        // Warm players skip the media setup below and only get play or pause.
        if (warmEntry != null) {
            // Player reaproveitado do cache: só ajusta reprodução/pausa.
            if (shouldPlay) holder.player.play() else holder.player.pause()
            return
        }

        val url = shot.playerUrl
        val type = try {
            StreamUtils.classifyStreamType(url)
        } catch (_: Throwable) {
            null
        }

        // A URL that fails classification leaves the player without media and stores a message on
        // the holder instead.
        if (type == null) {
            holder.message = "URL de vídeo inválida."
            return
        }

        if (type == StreamFormat.OUR_ENCODE) {
            scope.launch {
                val source = withContext(Dispatchers.IO) {
                    runCatching { PlaylistSourceFactory.createMediaSource2(url, null) }.getOrNull()
                }
                // During the IO build the window may have moved or the shot been replaced; the
                // identity and released checks apply the source only to the holder still in the
                // map.
                if (players[shot.id] !== holder || holder.released) return@launch
                if (source != null) {
                    holder.player.setMediaSource(source)
                    holder.player.prepare()
                    // Focus and active state are read again because they may have changed while
                    // the source was being built.
                    if (active && currentId == shot.id) holder.player.play()
                } else {
                    holder.message = "Não foi possível preparar este vídeo."
                }
            }
        } else {
            try {
                // Other formats are set up synchronously on the calling thread.
                holder.player.setMediaItem(PlayerFactory.toMediaItem(url))
                holder.player.prepare()
                if (active && currentId == shot.id) holder.player.play()
            } catch (_: Throwable) {
                holder.message = "Não foi possível carregar este vídeo."
            }
        }
    }
}
