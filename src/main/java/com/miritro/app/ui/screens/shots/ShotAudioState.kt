package com.miritro.app.ui.screens.shots

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/**
 * Estado global de mudo dos Shots.
 * A preferência é lida do disco só na primeira vez; [setMuted] atualiza o estado e a persiste.
 */
object ShotAudioState {
    private val mutedState = mutableStateOf(false)
    private var initialized = false

    val isMuted: Boolean get() = mutedState.value

    fun loadMutedPreference(context: Context) {
        // Only the first call reads disk, so a later call cannot overwrite a value already set by
        // setMuted.
        if (initialized) return
        initialized = true
        val stored = context
            .getSharedPreferences("shots_audio", Context.MODE_PRIVATE)
            .getBoolean("muted", false)
        mutedState.value = stored
    }

    fun setMuted(context: Context, muted: Boolean) {
        // The state changes first so the UI sees it at once, and apply() writes to disk
        // asynchronously.
        mutedState.value = muted
        context
            .getSharedPreferences("shots_audio", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("muted", muted)
            .apply()
    }
}
