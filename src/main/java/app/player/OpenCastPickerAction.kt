/*
 * Click callback that holds the cast manager, context, media URL and casting and error states, and
 * passes them all to openCastPicker on every invocation.
 */
package app.player

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.cast.CastManager

private class OpenCastPickerAction(
    private val castManager: CastManager,
    private val context: Context,
    private val url: String,
    private val castingState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        openCastPicker(castManager, context, url, castingState, errorState)
    }
}
