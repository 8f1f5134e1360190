/*
 * Lets a keyboard insert rich content such as images into this text field and turns each insertion
 * into a KeyboardMediaAttachment. onCreateInputConnection advertises the accepted MIME types and
 * wraps the connection so that commits reach onCommitContent. That method filters by type,
 * requests read access when the keyboard grants it, and hands the result to the callback set
 * through setCommitCallback.
 */
package app.ui.components

import android.content.Context
import android.os.Build
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.keyboard.KeyboardMediaAttachment

private class ContentInputEditText(context: Context) : EditText(context) {
    var customState: Int = 0

    /**
     * The default returns false, so the keyboard's content is declined until a callback is
     * installed.
     */
    private var commitCallback: (KeyboardMediaAttachment) -> Boolean = { false }

    fun setCommitCallback(callback: (KeyboardMediaAttachment) -> Boolean) {
        commitCallback = callback
    }

    /**
     * With no base connection, no content types are advertised and null is returned.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        EditorInfoCompat.setContentMimeTypes(outAttrs, imageMimeTypes)
        return InputConnectionCompat.createWrapper(
            connection,
            outAttrs,
            InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
                onCommitContent(inputContentInfo, flags)
            }
        )
    }

    /**
     * Uses the first MIME type in the description that acceptsMimeType allows. If none match, it
     * returns false without touching the URI.
     */
    private fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int): Boolean {
        val description = inputContentInfo.description
        val mimeType = (0 until description.mimeTypeCount)
            .map { description.getMimeType(it) }
            .firstOrNull(::acceptsMimeType)
            ?: return false

        // Read permission is only requested on API 25 and above, and only when the keyboard set
        // the grant flag. A failure in the request is swallowed, and the callback still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
            flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0
        ) {
            runCatching { inputContentInfo.requestPermission() }
        }

        // The callback's Boolean becomes the reply to the keyboard, telling it whether the content
        // was consumed.
        return commitCallback(
            KeyboardMediaAttachment(
                uri = inputContentInfo.contentUri,
                mimeType = mimeType,
                description = description.label?.toString()
            )
        )
    }

    private fun acceptsMimeType(mimeType: String): Boolean {
        val mime = MimeTypeMap.getSingleton()
        return imageMimeTypes.any { accepted ->
            mimeType == accepted ||
                (accepted.endsWith("/*") && mimeType.startsWith(accepted.substringBefore('/'))) ||
                mime.getExtensionFromMimeType(mimeType) == mime.getExtensionFromMimeType(accepted)
        }
    }
}
