package com.edu.samaj.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Blurs the loaded image for use as a background. The bitmap is first scaled down by SAMPLING,
 * then box-blurred BLUR_PASSES times with RADIUS pixels on each side, which looks close to a
 * Gaussian blur. The result stays at the reduced size; the ImageView scales it back up.
 *
 * Radius and sampling are fixed, so all instances are equal and share one cache key.
 */
class BlurTransformation(@Suppress("UNUSED_PARAMETER") context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val scaledWidth = (width / SAMPLING).coerceAtLeast(1)
        val scaledHeight = (height / SAMPLING).coerceAtLeast(1)

        // The pool hands back a cleared, mutable bitmap of exactly this size.
        val bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scaledWidth.toFloat() / width, scaledHeight.toFloat() / height)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.setBitmap(null)

        val pixels = IntArray(scaledWidth * scaledHeight)
        val buffer = IntArray(pixels.size)
        bitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight)
        for (pass in 0 until BLUR_PASSES) {
            // Rows from pixels into buffer, then columns from buffer back into pixels.
            for (y in 0 until scaledHeight) {
                blurLine(pixels, buffer, y * scaledWidth, 1, scaledWidth)
            }
            for (x in 0 until scaledWidth) {
                blurLine(buffer, pixels, x, scaledWidth, scaledHeight)
            }
        }
        bitmap.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight)
        return bitmap
    }

    /**
     * Averages each of the length pixels found from start in steps of step over the 2 * RADIUS + 1
     * pixels around it, channel by channel, and writes the result to the same places in dst.
     * Pixels past either end repeat the edge pixel. A running sum keeps this linear in length.
     */
    private fun blurLine(src: IntArray, dst: IntArray, start: Int, step: Int, length: Int) {
        val windowSize = RADIUS * 2 + 1
        val last = length - 1
        var sumA = 0
        var sumR = 0
        var sumG = 0
        var sumB = 0
        for (i in -RADIUS..RADIUS) {
            val pixel = src[start + i.coerceIn(0, last) * step]
            sumA += pixel ushr 24
            sumR += (pixel shr 16) and 0xFF
            sumG += (pixel shr 8) and 0xFF
            sumB += pixel and 0xFF
        }
        for (i in 0 until length) {
            dst[start + i * step] = ((sumA / windowSize) shl 24) or
                    ((sumR / windowSize) shl 16) or
                    ((sumG / windowSize) shl 8) or
                    (sumB / windowSize)

            // Slide the window one pixel on: drop its first pixel, add the next one.
            val outPixel = src[start + (i - RADIUS).coerceIn(0, last) * step]
            val inPixel = src[start + (i + RADIUS + 1).coerceIn(0, last) * step]
            sumA += (inPixel ushr 24) - (outPixel ushr 24)
            sumR += ((inPixel shr 16) and 0xFF) - ((outPixel shr 16) and 0xFF)
            sumG += ((inPixel shr 8) and 0xFF) - ((outPixel shr 8) and 0xFF)
            sumB += (inPixel and 0xFF) - (outPixel and 0xFF)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    companion object {
        private const val RADIUS = 10
        private const val SAMPLING = 4
        private const val BLUR_PASSES = 3

        private const val ID = "com.edu.samaj.utils.BlurTransformation.$RADIUS.$SAMPLING.$BLUR_PASSES"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
