/*
 * Wraps one download and a context into a callable object. Invoking it builds a plain-text
 * ACTION_SEND intent with the title and details, then starts it through the system chooser.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import android.content.Intent
import com.miritro.app.data.model.DownloadItem

/** Shares the download's title and details as text through the system share sheet. */
internal class ShareAction(
    private val item: DownloadItem,
    private val context: Context,
) {
    operator fun invoke() {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, item.title)
            .putExtra(Intent.EXTRA_TEXT, "${item.title} • ${item.metadataLine}\nWatch it on MiriTro")
        // FLAG_ACTIVITY_NEW_TASK lets this start even when the context is not an Activity.
        context.startActivity(Intent.createChooser(send, "Share ${item.title}").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
