/*
 * Blurs a bitmap by scaling the input down by sampling, ensuring a mutable ARGB_8888 bitmap,
 * running StackBlur on it in place and returning that smaller bitmap.
 */
package app.ui.components

import android.graphics.Bitmap
import bb.h_2
import db.c_2

class BlurTransformation(
    private val radius: Int,
    private val sampling: Int,
) : c_2 {
    /**
     * Distinct for each parameter pair: radius 10 with sampling 4 yields the class name plus
     * "-r10-s4".
     */
    private val cacheKey: String = BlurTransformation::class.java.name + "-r" + radius + "-s" + sampling

    init {
        // Invalid values throw IllegalArgumentException at construction.
        require(radius in 1..25) { "radius deve estar entre 1 e 25, era $radius" }
        require(sampling >= 1) { "sampling deve ser >= 1, era $sampling" }
    }

    override fun a(): String = cacheKey

    override suspend fun b(input: Bitmap, size: h_2): Bitmap {
        val reduced = Bitmap.createScaledBitmap(
            input,
            (input.width / sampling).coerceAtLeast(1),
            (input.height / sampling).coerceAtLeast(1),
            true
        )
        // The blur works in place, so it needs a mutable ARGB_8888 bitmap.
        val workingBitmap = if (reduced.isMutable && reduced.config == Bitmap.Config.ARGB_8888) {
            reduced
        } else {
            reduced.copy(Bitmap.Config.ARGB_8888, true).also { copy ->
                if (reduced != copy) {
                    reduced.recycle()
                }
            }
        }
        StackBlur.blur(workingBitmap, radius)
        return workingBitmap
    }
}
