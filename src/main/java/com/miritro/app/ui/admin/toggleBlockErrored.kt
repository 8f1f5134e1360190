/*
 * Shows a short toast with the exception's message; a null message appears as "null".
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast

internal suspend fun toggleBlockErrored(
    context: Context,
    e: Exception
) {
    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
}
