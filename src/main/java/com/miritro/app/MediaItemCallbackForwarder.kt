/*
 * Adapts a four-argument callback taking two strings and two ints into a call to
 * mainActivityLambda. The call carries one media item, the activity and a fixed set of Compose
 * state holders, all captured at construction.
 */
package com.miritro.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.miritro.app.data.model.MediaItem

import kotlin.jvm.functions.Function4

class MediaItemCallbackForwarder(
    val item: MediaItem,
    val activity: MainActivity,
    val state0: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val longState: MutableLongState,
    val state6: MutableState<*>,
    val intState0: MutableIntState,
    val intState1: MutableIntState,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
) : Function4<String, String, Int, Int, Any?> {

    override fun invoke(p1: String, p2: String, p3: Int, p4: Int): Any? {
        // Passes the captured fields first and the four call arguments last, in the order they
        // arrive, and returns whatever mainActivityLambda returns.
        return mainActivityLambda(item, activity, state0, state1, state2, state3, state4, state5, longState, state6, intState0, intState1, state7, state8, p1, p2, p3, p4)
    }
}
