/*
 * Converts a bitmap with toPainter, giving null if that throws, and recycles the bitmap in every
 * case.
 */
package app.player

import android.graphics.Bitmap

private suspend inline fun Bitmap.convertBitmap() = try {
    runCatching { toPainter() }.getOrNull()
} finally {
    recycle()
}
