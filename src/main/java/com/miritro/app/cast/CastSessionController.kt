/*
 * Holds the current cast session in process-wide volatile fields and sends DLNA play, pause or
 * stop to the selected client, starting a new thread for each call. connect and disconnect change
 * connected only after the device call succeeds, and the callbacks run on that thread. If no
 * client is set, each call returns at once without invoking any callback. stop clears the session
 * state right away and then stops the device in the background.
 */
package com.miritro.app.cast

import kotlin.concurrent.thread

object CastSessionController {

    @Volatile
    var deviceName: String = ""

    @Volatile
    var deviceUrl: String = ""

    @Volatile
    var connected: Boolean = false

    @Volatile
    var playbackState: Int = 0

    @Volatile
    var playbackPosition: Int = 0

    @Volatile
    var client: DlnaController.DlnaDevice? = null

    fun disconnect(onSuccess: (() -> Unit)? = null, onError: ((Exception) -> Unit)? = null) {
        val target = client ?: return
        thread {
            try {
                DlnaController.pause(target)
                connected = false
                onSuccess?.invoke()
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }
    }

    fun connect(onSuccess: (() -> Unit)? = null, onError: ((Exception) -> Unit)? = null) {
        val target = client ?: return
        thread {
            try {
                DlnaController.play(target)
                connected = true
                onSuccess?.invoke()
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }
    }

    fun stop(onSuccess: (() -> Unit)? = null) {
        val target = client ?: return
        // Because client is cleared first, later connect, disconnect or stop calls do nothing,
        // even while the device stop is still in progress.
        client = null // Zera o client antes de parar o dispositivo
        connected = false
        playbackState = 0
        playbackPosition = 0
        
        thread {
            try {
                DlnaController.stop(target)
                onSuccess?.invoke()
            } catch (e: Exception) {
                // Ignorado silenciosamente
            }
        }
    }
}
