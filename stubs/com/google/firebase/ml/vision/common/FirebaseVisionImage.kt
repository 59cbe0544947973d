// Stand-in for Firebase ML Vision's FirebaseVisionImage, which Maven Central does not serve: an
// image (bitmap, file or camera frame) turned into zxing luminance when a detector reads it.
package com.google.firebase.ml.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import java.io.IOException

class FirebaseVisionImage private constructor(private val load: () -> LuminanceSource) {

    /** Reads the pixels; an unreadable image throws IOException, which fails the detection. */
    @Throws(IOException::class)
    internal fun luminance(): LuminanceSource = load()

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): FirebaseVisionImage = FirebaseVisionImage { bitmapSource(bitmap) }

        /** The image is read when detected, so a missing or undecodable file fails the task. */
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): FirebaseVisionImage = FirebaseVisionImage {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Unreadable image: $uri")
            bitmapSource(bitmap)
        }

        /** A camera preview frame in NV21: its first width*height bytes are the luminance. */
        @JvmStatic
        fun fromByteArray(nv21: ByteArray, width: Int, height: Int): FirebaseVisionImage =
            FirebaseVisionImage { PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false) }

        private fun bitmapSource(bitmap: Bitmap): LuminanceSource {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Transparent parts are laid on white, as a viewer shows them.
            for (i in pixels.indices) {
                val p = pixels[i]
                val a = p ushr 24
                if (a != 255) {
                    fun blend(c: Int) = (c * a + 255 * (255 - a)) / 255
                    pixels[i] = (0xFF shl 24) or (blend(p shr 16 and 0xFF) shl 16) or
                            (blend(p shr 8 and 0xFF) shl 8) or blend(p and 0xFF)
                }
            }
            return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        }
    }
}
