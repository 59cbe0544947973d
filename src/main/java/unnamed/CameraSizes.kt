package unnamed

import android.hardware.Camera
import android.util.Size

import kotlin.math.abs

/**
 * The camera's preview sizes, each paired with a picture size of the same aspect ratio when the
 * camera has one. Sizes print as "WIDTHxHEIGHT" (android.util.Size), the form stored in settings.
 */
object CameraSizes {
    private const val ASPECT_RATIO_TOLERANCE = 0.01f

    class SizePair(val preview: Size, val picture: Size?)

    @JvmStatic
    fun getSizePairs(camera: Camera): List<SizePair> {
        val parameters = camera.parameters
        val pictureSizes = parameters.supportedPictureSizes ?: emptyList()
        return (parameters.supportedPreviewSizes ?: emptyList()).map { preview ->
            val ratio = preview.width.toFloat() / preview.height
            val picture = pictureSizes.firstOrNull {
                abs(it.width.toFloat() / it.height - ratio) < ASPECT_RATIO_TOLERANCE
            }
            SizePair(Size(preview.width, preview.height), picture?.let { Size(it.width, it.height) })
        }
    }
}
