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
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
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

/** Jobs 2 (live scan) and 3 (scan an image), and the detector rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun grantAndAddCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        prefs.edit().putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    private fun scanFragment(): ScanFragment =
        main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
            .childFragmentManager.fragments.first() as ScanFragment

    /** The system reports the preview surface as created, as it does once the view is shown. */
    private fun surfaceCreated(scan: ScanFragment) {
        val surface = scan.requireView().findViewById<CameraSourcePreview>(R.id.preview).getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The camera the scan screen's camera source has open (null when stopped). */
    private fun camera(scan: Fragment): Camera? = scan.field("cameraSource")?.field("camera") as Camera?

    /** [margin]: the quiet zone around bar codes, in bar widths. */
    private fun encode(text: String, format: BarcodeFormat, w: Int, h: Int, margin: Int? = null): BitMatrix =
        MultiFormatWriter().encode(text, format, w, h, margin?.let { mapOf(EncodeHintType.MARGIN to it) })

    private fun bitmap(m: BitMatrix?, w: Int = m?.width ?: 200, h: Int = m?.height ?: 200): Bitmap {
        val pixels = IntArray(w * h) { if (m != null && m[it % w, it / w]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun png(bitmap: Bitmap): Uri {
        val file = File(app.cacheDir, "pick_${System.nanoTime()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** An NV21 preview frame of [width]x[height] with the QR code of [text] (or nothing) in its middle. */
    private fun frame(text: String?, width: Int, height: Int): ByteArray {
        val side = minOf(width, height) * 3 / 4
        val m = text?.let { encode(it, BarcodeFormat.QR_CODE, side, side) }
        val left = (width - side) / 2
        val top = (height - side) / 2
        val nv21 = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            val dark = m != null && x - left in 0 until side && y - top in 0 until side && m[x - left, y - top]
            nv21[y * width + x] = (if (dark) 20 else 235).toByte()
        }
        return nv21
    }

    private fun sheetRawValue(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvBarcodeValue).text.toString()

    @Test
    fun liveFrameWithCodeVibratesOpensSheetAndScanningResumesWhenClosed() {
        launch()
        val scan = scanFragment()
        val chip = scan.requireView().findViewById<Chip>(R.id.promptChip)
        assertEquals(View.VISIBLE, chip.visibility)
        assertEquals(app.getString(R.string.prompt_point_at_a_barcode), chip.text.toString())
        surfaceCreated(scan)
        val camera = camera(scan)!!
        assertTrue(shadowOf(camera).isPreviewing)
        val size = camera.parameters.previewSize

        // A frame without a code changes nothing.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height))
        idle()
        assertFalse(main.isBottomSheetShowing())

        shadowOf(camera).invokePreviewCallback(frame("https://example.com/live", size.width, size.height))
        idle()
        assertTrue(main.isBottomSheetShowing())
        assertEquals("https://example.com/live", sheetRawValue())
        assertEquals(8, scan.workflowModel.detectedBarcode.value!!.valueType)
        assertEquals(256, scan.workflowModel.detectedBarcode.value!!.format)
        assertEquals(200L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // The preview stops while the sheet is up.
        assertEquals(View.GONE, chip.visibility)
        assertTrue(shadowOf(camera).isReleased)

        ShadowDialog.getLatestDialog().dismiss()
        idle()
        val reopened = camera(scan)!!
        assertNotSame(camera, reopened)
        assertTrue(shadowOf(reopened).isPreviewing)
        assertEquals(View.VISIBLE, chip.visibility)
    }

    @Test
    fun cameraTakesSavedSizeVibrationSettingAndTorchButton() {
        prefs.edit().putString(app.getString(R.string.pref_key_rear_camera_preview_size), "320x240")
            .putBoolean(app.getString(R.string.pref_key_vibrate), false).commit()
        launch()
        val scan = scanFragment()
        surfaceCreated(scan)
        val camera = camera(scan)!!
        assertEquals(320, camera.parameters.previewSize.width)
        assertEquals(240, camera.parameters.previewSize.height)

        val flash = scan.requireView().findViewById<Button>(R.id.btnFlash)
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
        assertEquals(0L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun openImagePicksCropsTo120AndShowsSheet() {
        launch()
        scanFragment().requireView().findViewById<Button>(R.id.btnOpenImage).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        val picked = png(bitmap(encode("WIFI:S:Cafe;T:WEP;P:abc12;;", BarcodeFormat.QR_CODE, 400, 400)))
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).create().get()
        val cropped = shadowOf(cropper).resultIntent
        val croppedBitmap = File(CropImage.getActivityResult(cropped).uri!!.path!!).inputStream().use {
            BitmapFactory.decodeStream(it)
        }
        assertEquals(120, croppedBitmap.width)
        assertEquals(120, croppedBitmap.height)

        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, cropped)
        idle()
        assertTrue(main.isBottomSheetShowing())
        assertEquals("WIFI:S:Cafe;T:WEP;P:abc12;;", sheetRawValue())
    }

    @Test
    fun imageWithoutCodeOrUnreadableShowsInvalidImageToast() {
        // An image sent to the app with no code in it.
        launch(Intent(app, MainActivity::class.java).setData(png(bitmap(null))))
        assertFalse(main.isBottomSheetShowing())
        assertEquals(app.getString(R.string.error_invalid_image) + "\nErr_code_mfex_10001", ShadowToast.getTextOfLatestToast())

        // An unreadable one fails the detection.
        val junk = Uri.fromFile(File(app.cacheDir, "junk.png").apply { writeText("not an image") })
        controller.newIntent(Intent(app, MainActivity::class.java).setData(junk))
        idle()
        assertEquals(app.getString(R.string.error_invalid_image) + "\nErr_code_mfex_10002", ShadowToast.getTextOfLatestToast())
    }

    private fun detect(bitmap: Bitmap): List<FirebaseVisionBarcode> {
        var found: List<FirebaseVisionBarcode>? = null
        FirebaseVision.getInstance().visionBarcodeDetector.detectInImage(FirebaseVisionImage.fromBitmap(bitmap))
            .addOnSuccessListener { found = it }
        idle()
        return found!!
    }

    private fun detect(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, w: Int = 400, h: Int = 400) =
        detect(bitmap(encode(text, format, w, h, 12))).single()

    @Test
    fun detectorReadsEveryValueTypeAndFormat() {
        val types = mapOf(
            "MECARD:N:Lee,Ann;TEL:5551234;;" to 1, "MATMSG:TO:bob@example.com;SUB:Hi;BODY:There;;" to 2,
            "tel:+15550000" to 4, "SMSTO:+15550001:hello" to 6, "plain words" to 7, "https://example.com" to 8,
            "WIFI:S:Open;T:nopass;;" to 9, "geo:48.85,2.35" to 10,
            "BEGIN:VEVENT\nSUMMARY:Talk\nDTSTART:20250301T100000\nEND:VEVENT" to 11
        )
        types.forEach { (text, type) -> assertEquals(text, type, detect(text).valueType) }
        assertEquals(1, detect("WIFI:S:Open;T:nopass;;").wifi!!.encryptionType)

        // Retail codes: ISBN (EAN-13 from 978) and products, with their format numbers.
        val isbn = detect("9780306406157", BarcodeFormat.EAN_13, 400, 200)
        assertEquals(listOf(3, 32), listOf(isbn.valueType, isbn.format))
        val product = detect("96385074", BarcodeFormat.EAN_8, 300, 150)
        assertEquals(listOf(5, 64), listOf(product.valueType, product.format))
        mapOf(
            BarcodeFormat.CODE_128 to 1, BarcodeFormat.CODE_39 to 2, BarcodeFormat.CODE_93 to 4,
            BarcodeFormat.CODABAR to 8, BarcodeFormat.ITF to 128, BarcodeFormat.UPC_A to 512,
            BarcodeFormat.UPC_E to 1024
        ).forEach { (format, number) ->
            val text = mapOf(BarcodeFormat.CODABAR to "A123456B", BarcodeFormat.UPC_A to "036000291452",
                BarcodeFormat.UPC_E to "01234565").getOrElse(format) { "1234567890" }
            assertEquals(format.name, number, detect(text, format, 500, 200).format)
        }
        listOf(BarcodeFormat.DATA_MATRIX to 16, BarcodeFormat.PDF_417 to 2048, BarcodeFormat.AZTEC to 4096)
            .forEach { (format, number) -> assertEquals(format.name, number, detect("ABC-123", format).format) }

        // A bar code standing upright in the picture is read too.
        val m = encode("UPRIGHT-42", BarcodeFormat.CODE_128, 400, 150, 12)
        val upright = BitMatrix(m.height, m.width).apply {
            for (y in 0 until m.height) for (x in 0 until m.width) if (m[x, y]) set(y, x)
        }
        assertEquals("UPRIGHT-42", detect(bitmap(upright)).single().rawValue)
        assertEquals(emptyList<FirebaseVisionBarcode>(), detect(bitmap(null)))
    }

    @Test
    fun detectorFillsContactEmailAndEventParts() {
        val contact = detect("BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;Marie;;\nFN:Ann Marie Lee\nORG:Acme\n" +
            "TITLE:Engineer\nTEL;TYPE=CELL:+15551\nTEL;TYPE=WORK:+15552\nEMAIL;TYPE=WORK:ann@acme.com\n" +
            "ADR;TYPE=HOME:;;1 Main St;Springfield;;12345;USA\nURL:https://acme.com\nNOTE:Met at expo\nEND:VCARD")
            .contact!!
        with(contact.name!!) { assertEquals(listOf("Ann Marie Lee", "Ann", "Marie", "Lee"), listOf(formattedName, first, middle, last)) }
        assertEquals(listOf("Acme", "Engineer", "Met at expo"), listOf(contact.organization, contact.title, contact.notes))
        assertEquals(listOf("+15551" to 2, "+15552" to 3), contact.phones.map { it.number to it.type })
        assertEquals(listOf("ann@acme.com" to 2), contact.emails.map { it.address to it.type })
        assertTrue(contact.addresses.single().addressLines.contains("1 Main St"))
        assertEquals(listOf("https://acme.com"), contact.urls!!.toList())

        val email = detect("MATMSG:TO:bob@example.com;SUB:Hi;BODY:There;;").email!!
        assertEquals(listOf("bob@example.com", "Hi", "There"), listOf(email.address, email.subject, email.body))

        val event = detect("BEGIN:VEVENT\nSUMMARY:Talk\nDTSTART:20250301T100500\nDTEND:20250301T113000\n" +
            "LOCATION:Hall 2\nORGANIZER:mailto:org@example.com\nATTENDEE:mailto:guest@example.com\n" +
            "STATUS:CONFIRMED\nEND:VEVENT").event!!
        assertEquals(listOf("Talk", "Hall 2", "CONFIRMED", "guest@example.com"),
            listOf(event.summary, event.location, event.status, event.email))
        // March: months count from 0, as the result sheet hands them to java.util.Calendar.
        with(event.start!!) { assertEquals(listOf(2025, 2, 1, 10, 5, 0), listOf(year, month, day, hours, minutes, seconds)) }
        with(event.end!!) { assertEquals(listOf(11, 30), listOf(hours, minutes)) }
    }
}
