package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap

/**
 * Writes [content] as a barcode of the zxing format named [formatName] ("QR_CODE", "EAN_13" ...),
 * [width] by [height] pixels at least. The content is first put in the form that a reader takes
 * for the value [type]: 4 a phone number as a tel: URI, 6 "number:body" as an SMSTO: text; every
 * other type is written as given. The bundle is the caller's arguments and adds nothing.
 */
class BarcodeRenderer(
    private val content: String,
    bundle: Bundle,
    type: Int,
    private val formatName: String,
    private val width: Int,
    private val height: Int
) {

    private val contents: String = when (type) {
        4 -> "tel:$content"
        6 -> "SMSTO:$content"
        else -> content
    }

    /** The text the dialog shows under the code. */
    fun displayText(): String = content

    /** The code as a black on white bitmap; BarcodeException when it cannot be written. */
    @Throws(BarcodeException::class)
    fun render(): Bitmap {
        val format = try {
            BarcodeFormat.valueOf(formatName)
        } catch (e: IllegalArgumentException) {
            throw BarcodeException("Unknown barcode format: $formatName", e)
        }
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        // Beyond ASCII the text goes as UTF-8 (marked in the code) so readers do not guess.
        if (contents.any { it.code > 0x7F }) {
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        }
        val matrix = try {
            MultiFormatWriter().encode(contents, format, width, height, hints)
        } catch (e: WriterException) {
            throw BarcodeException(e.message ?: "Cannot encode as $formatName", e)
        } catch (e: IllegalArgumentException) {
            throw BarcodeException(e.message ?: "Cannot encode as $formatName", e)
        }
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
