/*
 * Drives the device camera through the older android.hardware.Camera API. start() finds the back
 * camera, applies sizes, NV21 format and focus in configure(), and then runs the preview on the
 * given surface. Each frame then passes through a single reused buffer to the frame processor;
 * frames that arrive before setFrameProcessor are handed back to the camera unread. stop()
 * releases the camera so that start() can open it again, while release() also drops the processor.
 */
package com.evvivan.qrbarcodereader.qrgenerator.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.preference.PreferenceManager
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.evvivan.qrbarcodereader.qrgenerator.R
import com.evvivan.qrbarcodereader.qrgenerator.barcodedetection.BarcodeProcessor
import java.io.IOException
import kotlin.math.abs
import unnamed.CameraSizes

/**
 * The back camera, opened when the preview starts it. Each preview frame goes to the frame
 * processor; the preview and picture sizes are the ones saved in settings, or the size nearest
 * 1280x720.
 */
@Suppress("DEPRECATION")
class CameraSource(graphicOverlay: GraphicOverlay) {

    /**
     * Only the context is kept from the overlay; it is used for preferences, strings and the
     * window service.
     */
    private val context: Context = graphicOverlay.context
    private var camera: Camera? = null
    private var frameProcessor: BarcodeProcessor? = null

    /**
     * A second start while a camera is open does nothing, so it never opens the device twice.
     */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        if (camera != null) return
        val cameraId = backCameraId()
        val camera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            // Camera.open reports failure with a RuntimeException; it is wrapped so that callers
            // only handle IOException.
            throw IOException("Could not open camera $cameraId", e)
        } ?: throw IOException("No camera $cameraId")
        this.camera = camera
        try {
            // If configuring or starting the preview fails, stop() releases the already-open
            // camera and clears the field. Without this the device would stay locked and the next
            // start() would return early.
            configure(camera, cameraId)
            camera.setPreviewDisplay(surfaceHolder)
            camera.startPreview()
        } catch (e: Exception) {
            stop()
            throw if (e is IOException) e else IOException(e)
        }
    }

    fun stop() {
        camera?.run {
            stopPreview()
            // The callback is cleared before release so that no frame reaches the processor after
            // the camera is gone.
            setPreviewCallbackWithBuffer(null)
            release()
        }
        camera = null
    }

    /**
     * Unlike stop(), this also forgets the processor, so a later start() feeds frames to no one
     * until setFrameProcessor is called again.
     */
    fun release() {
        stop()
        frameProcessor = null
    }

    fun setFrameProcessor(processor: BarcodeProcessor) {
        frameProcessor = processor
    }

    /** Camera.Parameters.FLASH_MODE_TORCH or FLASH_MODE_OFF; nothing happens without a camera. */
    fun setFlashMode(mode: String) {
        val camera = camera ?: return
        // The parameters object is a copy; the change takes effect only when it is written back on
        // the next line.
        val parameters = camera.parameters
        parameters.flashMode = mode
        camera.parameters = parameters
    }

    /**
     * Returns the first id whose facing is back. If none matches, including when the device
     * reports no cameras, it returns 0 and start() opens whatever camera 0 is.
     */
    private fun backCameraId(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return id
        }
        return 0
    }

    private fun configure(camera: Camera, cameraId: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Reads a "WIDTHxHEIGHT" string saved in settings. Both a missing key and a malformed
        // value give null, which falls back to the computed size.
        fun saved(key: Int): Size? = prefs.getString(context.getString(key), null)?.let {
            try {
                Size.parseSize(it)
            } catch (e: NumberFormatException) {
                null
            }
        }
        // Picks the pair whose preview area is nearest 1280×720 (921,600 pixels). For example,
        // with 1920×1080 (off by 1,152,000), 1024×768 (off by 135,168) and 640×480 (off by
        // 614,400), it picks 1024×768. The result is null when the camera lists no preview sizes.
        val fitting = CameraSizes.getSizePairs(camera)
            .minByOrNull { abs(it.preview.width * it.preview.height - 1280 * 720) }
        val previewSize = saved(R.string.pref_key_rear_camera_preview_size) ?: fitting?.preview
        // The picture size can stay null when no picture size matched the preview's aspect ratio;
        // the picture size is then left unset.
        val pictureSize = saved(R.string.pref_key_rear_camera_picture_size) ?: fitting?.picture

        val parameters = camera.parameters
        previewSize?.let { parameters.setPreviewSize(it.width, it.height) }
        pictureSize?.let { parameters.setPictureSize(it.width, it.height) }
        parameters.previewFormat = ImageFormat.NV21
        // Continuous focus is requested only when the camera lists it, so an unsupported mode
        // never goes into setParameters.
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        camera.parameters = parameters
        camera.setDisplayOrientation(displayOrientation(cameraId))

        // The preview size is read back from the camera after setting it, so the buffer and the
        // frame dimensions match what the camera actually delivers.
        val size = camera.parameters.previewSize
        val width = size.width
        val height = size.height
        // NV21 uses 12 bits per pixel, so 1280×720 needs 1280×720×12/8 = 1,382,400 bytes. With one
        // buffer queued, the camera skips frames while that buffer is out with the callback.
        camera.addCallbackBuffer(ByteArray(width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8))
        // width and height are captured here once; a later change of preview size without
        // reconfiguring would leave the processor with stale dimensions.
        camera.setPreviewCallbackWithBuffer { data, cam ->
            frameProcessor?.process(data, width, height)
            // The processor keeps its own copy, so the buffer goes straight back to the camera.
            cam.addCallbackBuffer(data)
        }
    }

    /** Turns the back camera's picture upright on the screen's current rotation. */
    private fun displayOrientation(cameraId: Int): Int {
        // Maps the screen rotation constant to degrees; any unlisted value counts as 0.
        val degrees = when ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // Subtracts the screen rotation from the sensor's mounting angle and adds 360 to keep the
        // result in range. Sensor 90 gives 90 at ROTATION_0, 0 at ROTATION_90, and
        // (90−270+360)%360 = 180 at ROTATION_270.
        return (info.orientation - degrees + 360) % 360
    }
}
