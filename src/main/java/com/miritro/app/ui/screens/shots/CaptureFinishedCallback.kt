/*
 * Turns PixelCopy's completion callback into the resume of a suspended coroutine, passing the copy
 * result code to the caller waiting on it.
 */
package com.miritro.app.ui.screens.shots

import android.view.PixelCopy
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class CaptureFinishedCallback(
    private val continuation: CancellableContinuation<Int>,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        // Resumes only an active continuation, so one that was cancelled or already resumed is
        // left alone.
        if (continuation.isActive) {
            continuation.resume(copyResult)
        }
    }
}
