/*
 * Shows a short toast with the status code of the given OkHttp response, for example 403.
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast
import okhttp3.Response

internal suspend fun toggleBlockFailed(
    context: Context,
    response: Response
) {
    Toast.makeText(context, "Failed: HTTP ${response.code}", Toast.LENGTH_SHORT).show()
}
