/*
 * Starts the camera only once two things are true: a start has been requested, and the preview
 * surface exists. start() records the request, and the surface callback records availability.
 * Whichever of the two arrives last triggers startIfReady(), which clears the request before
 * starting so the same request never starts the camera twice.
 */
package com.evvivan.qrbarcodereader.qrgenerator.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException
import unnamed.AppLogger

/**
 * Holds the surface the camera draws its preview on, under its other children (the graphic
 * overlay). A camera source given to start() starts as soon as the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The surface is created here and added as child 0 in init, so views added later, such as the
     * overlay, draw above it.
     */
    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                // A SurfaceHolder callback cannot throw a checked IOException to its caller, so a
                // failed start from this path is only logged.
                try {
                    startIfReady()
                } catch (e: IOException) {
                    AppLogger.error(TAG, "Could not start camera source: $e")
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            // This only marks the surface as gone; stopping the camera is left to stop().
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        // If the surface already exists, the camera starts now and an IOException reaches the
        // caller; otherwise surfaceCreated starts it later.
        startRequested = true
        startIfReady()
    }

    fun stop() {
        // Clearing the request means a surface created after stop() will not restart the camera.
        startRequested = false
        cameraSource?.stop()
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            // The flag is cleared before the start attempt, so a start that throws is not retried
            // when the surface is next created.
            startRequested = false
            cameraSource?.start(surfaceView.holder)
        }
    }

    private companion object {
        const val TAG = "CameraSourcePreview"
    }
}
