/*
 * Tests EncodeExternalActivity as the receiver of ACTION_SEND shares and what it forwards to
 * MainActivity. share builds the intent with a MIME type, lets the caller add extras, runs the
 * activity and returns it together with the activity it started next. Text and vCards are
 * forwarded as raw data and shown as a generated code; images go through a crop activity first;
 * unknown types still open the app. shownCode checks the shown code by detecting it again from the
 * dialog's bitmap and comparing it with the displayed text.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.AppConstants
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareReceiveTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pastIntro() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // apply() writes asynchronously, but the in-memory value is visible at once to the
        // activities built afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.KEY_FIRST_START, false).apply()
    }

    /**
     * fill has the Intent as its receiver, so callers call putExtra directly.
     */
    private fun share(type: String, fill: Intent.() -> Unit): Pair<Activity, Intent?> {
        val intent = Intent(Intent.ACTION_SEND).setClass(app, EncodeExternalActivity::class.java).setType(type)
        intent.fill()
        val activity = Robolectric.buildActivity(EncodeExternalActivity::class.java, intent).setup().get()
        // nextStartedActivity removes the start it returns, so a later call sees only newer
        // starts.
        return activity to shadowOf(activity).nextStartedActivity
    }

    private fun shownCode(main: MainActivity): Pair<String, FirebaseVisionBarcode> {
        shadowOf(Looper.getMainLooper()).idle()
        // requireDialog throws if the fragment has no dialog yet; the idle above lets the fragment
        // be added and shown first.
        val dialog = (main.supportFragmentManager.findFragmentByTag("ViewQRCodeFragment") as ViewQRCodeFragment).requireDialog()
        val bitmap = (dialog.findViewById<ImageView>(R.id.ivBarcode).drawable as BitmapDrawable).bitmap
        // single() throws unless exactly one code is detected in the shown bitmap.
        return dialog.findViewById<TextView>(R.id.tvRawValue).text.toString() to detect(bitmap).single()
    }

    @Test
    fun sharedTextOpensGenerateScreenWithItsCode() {
        val (encode, next) = share("text/plain") {
            putExtra(Intent.EXTRA_TEXT, "Hello shared world"); putExtra(Intent.EXTRA_SUBJECT, "Greeting")
        }
        // The forward to MainActivity was already taken by share, so nothing else was started.
        assertNull(shadowOf(encode).nextStartedActivity)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Shared text lands on the generate destination, not on the scan screen.
        assertEquals(R.id.generateFragment, main.navHost.navController.currentDestination?.id)
        val (text, code) = shownCode(main)
        assertEquals("Hello shared world", text)
        assertEquals("Hello shared world", code.rawValue)
    }

    @Test
    fun sharedVCardArrivesWithoutNoteAndPhotoLines() {
        val file = File(app.cacheDir, "card.vcf")
        // CRLF-separated card with a NOTE line and a PHOTO property folded onto a continuation
        // line that starts with a space.
        file.writeText("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nNOTE:secret\r\nPHOTO;ENCODING=b:AAAA\r\n BBBB\r\nTEL:+15551234\r\nEND:VCARD\r\n")
        val (_, next) = share("text/x-vcard") { putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)) }
        val received = next!!.getStringExtra(MainActivity.ARG_RAW_DATA)!!
        assertTrue(received.contains("FN:Ann Lee") && received.contains("TEL:+15551234"))
        // The continuation line BBBB is dropped along with PHOTO, so folded lines leave with the
        // property they belong to.
        assertFalse(received.contains("NOTE") || received.contains("PHOTO") || received.contains("BBBB"))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(1, shownCode(main).second.valueType)
    }

    @Test
    fun vCardSentAsTextOrAsAnUnreadableStreamStillOpensTheApp() {
        val (_, asText) = share("text/x-vcard") { putExtra(Intent.EXTRA_TEXT, "BEGIN:VCARD\nFN:Ann Lee\nNOTE:secret\nEND:VCARD") }
        // Text sent as a vCard also loses its NOTE line, and the remaining "\n" line breaks are
        // kept.
        assertEquals("BEGIN:VCARD\nFN:Ann Lee\nEND:VCARD", asText!!.getStringExtra(MainActivity.ARG_RAW_DATA))
        val (_, unreadable) = share("text/x-vcard") { putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(app.cacheDir, "gone.vcf"))) }
        // A stream Uri to a missing file still forwards to MainActivity.
        assertEquals(MainActivity::class.java.name, unreadable?.component?.className)
    }

    @Test
    fun sharedImageIsCroppedAndScannedIntoTheResultSheet() {
        val bitmap = codeBitmap("https://example.org/shared")
        val file = File(app.cacheDir, "shared.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val (encode, _) = share("image/png") { putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)) }
        val cropRequest = shadowOf(encode).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val cropClass = Class.forName(cropRequest.intent.component!!.className) as Class<Activity>
        val crop = Robolectric.buildActivity(cropClass, cropRequest.intent).setup().get()
        // The crop activity's result is passed back, and handling it makes the share screen start
        // MainActivity.
        shadowOf(encode).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val toMain = shadowOf(encode).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isBottomSheetShowing())
    }

    @Test
    fun unsupportedTypeStillOpensTheApp() {
        val (encode, next) = share("application/pdf") {}
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        // After forwarding an unsupported type, the share screen finishes itself.
        assertTrue(encode.isFinishing)
    }
}
