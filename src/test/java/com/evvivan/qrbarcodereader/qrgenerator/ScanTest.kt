/*
 * Robolectric tests of the scan screen in MainActivity, using a simulated back camera, a fake
 * preview surface and picked or received images. Before each test, grantAndAddCamera grants
 * permissions, stores the first-start flag and registers one camera; launch then builds the
 * activity and drains the main looper. Tests call surfaceCreated before reading the open camera
 * through reflection. They then feed that camera synthetic NV21 frames that hold a ZXing-drawn QR
 * code. Results post back to the main thread, so each step is followed by idle() before the bottom
 * sheet, vibrator, toast or camera state is checked.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.preference.PreferenceManager
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvivan.qrbarcodereader.qrgenerator.camera.CameraSourcePreview
import com.google.android.material.chip.Chip
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConstants

/** Jobs 2 (live scan) and 3 (scan an image). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {
    /**
     * A getter rather than a stored value, so each access returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Tests write settings here before launch so the activity finds them when it is created.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Assigned only by launch; reading main or controller before launch throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun grantAndAddCamera() {
        // Both permissions are granted up front, so neither the live camera path nor reading
        // picked image files stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // commit() writes synchronously, so the flag is stored before MainActivity reads it; with
        // it false the intro screen is not started.
        prefs.edit().putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        // Registers camera id 0 as back-facing with orientation 90, so the camera source has a
        // camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
    }

    /**
     * Runs every task already queued on the main looper; detection results, sheet display and
     * dismissal handling are all posted there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        // setup() moves the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    /**
     * The cast throws unless the nav host's first child fragment is the ScanFragment.
     */
    private fun scanFragment(): ScanFragment =
        main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
            .childFragmentManager.fragments.first() as ScanFragment

    /** The system reports the preview surface as created, as it does once the view is shown. */
    private fun surfaceCreated(scan: ScanFragment) {
        // The SurfaceView is expected as the preview's first child; the cast fails if the layout
        // changes.
        val surface = scan.requireView().findViewById<CameraSourcePreview>(R.id.preview).getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        // toList() copies the callbacks first, so a callback that adds or removes holder callbacks
        // while running does not break the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so a field
     * declared in a parent throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The camera the scan screen's camera source has open (null when stopped). */
    private fun camera(scan: Fragment): Camera? = scan.field("cameraSource")?.field("camera") as Camera?

    private fun png(bitmap: Bitmap): Uri {
        // nanoTime in the name gives each call in a test its own file.
        val file = File(app.cacheDir, "pick_${System.nanoTime()}.png")
        // PNG is lossless, so the quality argument 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** An NV21 preview frame of [width]x[height] with the QR code of [text] (or nothing) in its middle. */
    private fun frame(text: String?, width: Int, height: Int): ByteArray {
        // The code square spans three quarters of the shorter edge. Example: for 320x240, side =
        // 180, left = 70, top = 30.
        val side = minOf(width, height) * 3 / 4
        // A side-by-side ZXing BitMatrix; with null text there is no matrix, and the frame stays
        // blank.
        val m = text?.let { MultiFormatWriter().encode(it, BarcodeFormat.QR_CODE, side, side) }
        val left = (width - side) / 2
        val top = (height - side) / 2
        // NV21 stores a width*height luma plane followed by a half-size interleaved chroma plane,
        // so 320x240 needs 76800 + 38400 = 115200 bytes. 128 fills the chroma plane with neutral
        // (colourless) values.
        val nv21 = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // A pixel is dark only if it lies inside the centred square and the matrix bit at its
            // offset is set.
            val dark = m != null && x - left in 0 until side && y - top in 0 until side && m[x - left, y - top]
            // Only the luma plane is written, with values 20 for dark and 235 for light; the index
            // y*width+x never reaches the chroma bytes.
            nv21[y * width + x] = (if (dark) 20 else 235).toByte()
        }
        return nv21
    }

    /**
     * Assumes that the result sheet is the most recently created dialog.
     */
    private fun sheetRawValue(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvBarcodeValue).text.toString()

    @Test
    fun liveFrameWithCodeVibratesOpensSheetAndScanningResumesWhenClosed() {
        launch()
        val scan = scanFragment()
        val chip = scan.requireView().findViewById<Chip>(R.id.promptChip)
        assertEquals(View.VISIBLE, chip.visibility)
        assertEquals(app.getString(R.string.prompt_point_at_a_barcode), chip.text.toString())
        // The camera is read only after the surface exists.
        surfaceCreated(scan)
        val camera = camera(scan)!!
        assertTrue(shadowOf(camera).isPreviewing)
        // Frames are built at the size the camera picked, so the byte length matches what the
        // camera source expects.
        val size = camera.parameters.previewSize

        // A frame without a code changes nothing.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height))
        idle()
        assertFalse(main.isBottomSheetShowing())

        // The code is found asynchronously; the sheet only shows after idle().
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/live", size.width, size.height))
        idle()
        assertTrue(main.isBottomSheetShowing())
        assertEquals("https://example.com/live", sheetRawValue())
        assertEquals(8, scan.workflowModel.detectedBarcode.value!!.valueType)
        assertEquals(256, scan.workflowModel.detectedBarcode.value!!.format)
        // The shadow Vibrator records the length of the last vibration, here 200 ms.
        assertEquals(200L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // The preview stops while the sheet is up.
        assertEquals(View.GONE, chip.visibility)
        // While the sheet is open, the camera is released, not merely paused.
        assertTrue(shadowOf(camera).isReleased)

        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // Closing the sheet opens a new Camera object instead of reusing the released one.
        val reopened = camera(scan)!!
        assertNotSame(camera, reopened)
        assertTrue(shadowOf(reopened).isPreviewing)
        assertEquals(View.VISIBLE, chip.visibility)
    }

    @Test
    fun cameraTakesSavedSizeVibrationSettingAndTorchButton() {
        // The preview size is stored as a "WxH" string and vibration is switched off, both
        // committed before launch so the camera source reads them.
        prefs.edit().putString(app.getString(R.string.pref_key_rear_camera_preview_size), "320x240")
            .putBoolean(app.getString(R.string.pref_key_vibrate), false).commit()
        launch()
        val scan = scanFragment()
        surfaceCreated(scan)
        val camera = camera(scan)!!
        assertEquals(320, camera.parameters.previewSize.width)
        assertEquals(240, camera.parameters.previewSize.height)

        val flash = scan.requireView().findViewById<Button>(R.id.btnFlash)
        // Each click toggles the button's selected state and the flash mode together between torch
        // and off.
        flash.performClick()
        assertTrue(flash.isSelected)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        flash.performClick()
        assertFalse(flash.isSelected)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)

        // With vibration off, a found code opens the sheet without vibrating.
        shadowOf(camera).invokePreviewCallback(frame("quiet", 320, 240))
        idle()
        assertTrue(main.isBottomSheetShowing())
        // 0 means no vibration was recorded in this test.
        assertEquals(0L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun openImagePicksCropsTo120AndShowsSheet() {
        launch()
        // The open-image button starts a picker for a result, which the next line captures.
        scanFragment().requireView().findViewById<Button>(R.id.btnOpenImage).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        val picked = png(codeBitmap("WIFI:S:Cafe;T:WEP;P:abc12;;"))
        // The picked PNG comes back as the picker's data Uri, which makes the activity start the
        // cropper.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode)
        // Only create() is run; the result intent is read straight after it.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).create().get()
        val cropped = shadowOf(cropper).resultIntent
        val croppedBitmap = File(CropImage.getActivityResult(cropped).uri!!.path!!).inputStream().use {
            BitmapFactory.decodeStream(it)
        }
        // The crop request leads to a 120x120 output, which is then checked.
        assertEquals(120, croppedBitmap.width)
        assertEquals(120, croppedBitmap.height)

        // The cropper's own result code and intent are passed back, as the system would do.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, cropped)
        idle()
        assertTrue(main.isBottomSheetShowing())
        assertEquals("WIFI:S:Cafe;T:WEP;P:abc12;;", sheetRawValue())
    }

    @Test
    fun imageWithoutCodeOrUnreadableShowsInvalidImageToast() {
        // An image sent to the app with no code in it.
        launch(Intent(app, MainActivity::class.java).setData(png(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })))
        assertFalse(main.isBottomSheetShowing())
        // The toast is the error string, a newline and a code suffix; the suffix tells an image
        // with no code apart from a failed detection.
        assertEquals(app.getString(R.string.error_invalid_image) + "\nErr_code_mfex_10001", ShadowToast.getTextOfLatestToast())

        // An unreadable one fails the detection.
        val junk = Uri.fromFile(File(app.cacheDir, "junk.png").apply { writeText("not an image") })
        // newIntent hands a second image to the activity that is already running; the file holds
        // text, not image data.
        controller.newIntent(Intent(app, MainActivity::class.java).setData(junk))
        idle()
        assertEquals(app.getString(R.string.error_invalid_image) + "\nErr_code_mfex_10002", ShadowToast.getTextOfLatestToast())
    }
}
