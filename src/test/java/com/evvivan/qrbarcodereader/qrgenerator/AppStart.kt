/*
 * Plays a first launch with no assertions; it passes as long as every step runs. MainActivity is
 * expected to start IntroActivity. The intro's button is tapped once, camera permission is
 * granted, and the button is tapped again. MainActivity is then built from the intent the intro
 * started. Each step writes a PNG under target/screens, relative to the working directory.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File

/**
 * The app's start command (README): Robolectric plays the phone. It launches the launcher
 * activity, follows the intro (the user taps Allow on the camera request), reaches the main
 * screen and saves a PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    /**
     * Read on each use, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = File("target/screens").apply { mkdirs() }

    private fun save(activity: Activity, name: String) {
        // Runs pending main-thread work, such as layout and posted clicks, so the picture shows
        // the screen's settled state.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screens, "$name.png")
        // PNG is lossless, so the quality of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }

    @Test
    fun start() {
        // Registers a back-facing camera with id 0, so CameraSource's search finds one when the
        // scan screen opens.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java)
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // The launch is expected to start the intro rather than stay on the main screen; this is
        // that started intent.
        var next = shadowOf(activity).nextStartedActivity
        val intro = Robolectric.buildActivity(IntroActivity::class.java, next).setup().get()
        save(intro, "1-intro-welcome")
        val button = intro.findViewById<Button>(android.R.id.button1)
        button.performClick()
        save(intro, "2-intro-permission")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Permission is granted before the second tap, so the intro can move on and start
        // MainActivity without showing the system dialog.
        button.performClick()
        next = shadowOf(intro).nextStartedActivity
        activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        save(activity, "3-main-scan")
    }
}
