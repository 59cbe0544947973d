/*
 * Tests the generate tab end to end. MainActivity is opened with camera permission granted and the
 * first-start flag off, so it skips the intro, and the bottom nav is switched to the generate
 * screen. Most tests tap a card, fill its bottom sheet, and tap Done. They then read the code
 * dialog's bitmap back with the app's own Firebase detector, checking both the raw value given to
 * the dialog and the decoded type and fields. Further tests cover input errors, Wi-Fi security
 * variants, the clipboard card, the hint card, share/print/back, linear formats and the installed
 * app list.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConstants
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GenerateTest {
    /**
     * Rebuilt before every test by openGenerateScreen, and rebuilt again when a test calls that
     * method itself.
     */
    private lateinit var activity: MainActivity

    @Before
    fun openGenerateScreen() {
        // Spinners pick as on a phone: the listener gets the laid-out row (Robolectric's shortcut gives null).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // Permission and preference are both set before the activity is built, because
        // MainActivity reads them while starting.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // commit() writes synchronously, so the flag is stored before buildActivity runs on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching the selected item navigates the same way a user tap on the generate tab would;
        // idle lets the fragment transaction finish.
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.generateFragment
        idle()
    }

    /**
     * Runs everything queued on the main looper: posted clicks, fragment transactions and detector
     * results.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun tap(view: View?) {
        // performClick returns true only when a click listener is attached, so tapping a view that
        // does nothing fails here. The !! fails fast when the id is not in the current layout.
        assertTrue(view!!.performClick())
        idle()
    }

    /** The code dialog, shown by the activity (forms) or by the nav host (app list). */
    private fun codeDialog(): ViewQRCodeFragment? {
        // Both the activity's manager and the nav host's child manager are searched, because the
        // dialog can be shown by either. Null means no dialog is open, which the error tests rely
        // on.
        val fm = activity.supportFragmentManager
        val navHost = fm.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager
        return (fm.findFragmentByTag("ViewQRCodeFragment") ?: navHost.findFragmentByTag("ViewQRCodeFragment"))
            as ViewQRCodeFragment?
    }

    /** Taps the card, lets [fill] fill its sheet as a user would, taps Done; the dialog it opened. */
    private fun form(card: Int, fill: BottomSheetDialog.() -> Unit): Pair<BottomSheetDialog, ViewQRCodeFragment?> {
        tap(activity.findViewById(card))
        // The most recently shown dialog is taken as the card's sheet; a card that opens something
        // else fails this cast.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.fill()
        // Idle after filling lets spinner listeners run, such as hiding the password field, before
        // Done reads the fields.
        idle()
        tap(sheet.findViewById<Button>(R.id.btnDone))
        return sheet to codeDialog()
    }

    /**
     * setText fills the field directly without key events; listeners that react to text changes
     * still see it.
     */
    private fun BottomSheetDialog.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    /**
     * The raw value the dialog was given, before the renderer adds any tel: or SMSTO: prefix.
     */
    private fun ViewQRCodeFragment.raw() = requireArguments().getString("arg_barcode_raw_value")

    /**
     * The cast throws when the image view has no drawable, so a dialog whose code could not be
     * rendered fails here.
     */
    private fun ViewQRCodeFragment.bitmap(): Bitmap =
        (requireView().findViewById<ImageView>(R.id.ivBarcode).drawable as BitmapDrawable).bitmap

    /** Reads the code back with the app's own detector. */
    private fun scan(bitmap: Bitmap): FirebaseVisionBarcode = detect(bitmap).single()

    private fun close(sheet: BottomSheetDialog, dialog: ViewQRCodeFragment?) {
        // The safe calls allow a null dialog when a form was rejected; the final assert makes sure
        // the next form starts with no dialog left over.
        dialog?.requireView()?.findViewById<Button>(R.id.btnClose)?.performClick()
        sheet.dismiss()
        idle()
        assertNull(codeDialog())
    }

    @Test
    fun eachFormOpensTheCodeOfItsContentAndTheDetectorReadsBackItsTypeAndValues() {
        // A plain https address is read back as value type 8 (URL) with the same URL.
        var (sheet, dialog) = form(ViewIds.cardGenWebsite) { type(R.id.tvTextValue, "https://example.com/page") }
        var code = scan(dialog!!.bitmap())
        assertEquals(8, code.valueType)
        assertEquals("https://example.com/page", code.url!!.url)
        close(sheet, dialog)

        form(ViewIds.cardGenContact) {
            type(R.id.tvNameValue, "Ann Lee"); type(R.id.tvPhoneValue, "+15551234567")
            type(R.id.tvEmailValue, "ann@example.com"); type(R.id.tvOrgValue, "Acme")
        }.let { sheet = it.first; dialog = it.second }
        // The raw vCard is built in a fixed order: N, TEL;HOME;VOICE, EMAIL, ORG. Fields left
        // empty, such as the URL here, add no line.
        assertEquals("BEGIN:VCARD\nVERSION:2.1\nN:Ann Lee\nTEL;HOME;VOICE:+15551234567\n" +
                "EMAIL:ann@example.com\nORG:Acme\nEND:VCARD", dialog!!.raw())
        code = scan(dialog!!.bitmap())
        assertEquals(1, code.valueType)
        assertEquals("Ann Lee", code.contact!!.name!!.formattedName)
        assertEquals("+15551234567", code.contact!!.phones.single().number)
        assertEquals("ann@example.com", code.contact!!.emails.single().address)
        assertEquals("Acme", code.contact!!.organization)
        close(sheet, dialog)

        form(ViewIds.cardGenWiFi) { type(R.id.tvSSIDValue, "Home"); type(R.id.tvPWDValue, "secret1") }
            .let { sheet = it.first; dialog = it.second }
        // With the security spinner left at its default, the code is marked WPA. The detector
        // reports it as encryption type 2; open is 1 and WEP is 3.
        assertEquals("WIFI:S:Home;T:WPA;P:secret1;;", dialog!!.raw())
        code = scan(dialog!!.bitmap())
        assertEquals(9, code.valueType)
        assertEquals(listOf("Home", "secret1", 2), code.wifi!!.run { listOf(ssid, password, encryptionType) })
        close(sheet, dialog)

        // Non-ASCII letters survive because BarcodeRenderer adds the UTF-8 hint whenever a
        // character is above 0x7F. The rawValue check compares the exact text.
        form(ViewIds.cardGenText) { type(R.id.tvTextValue, "héllo wörld") }.let { sheet = it.first; dialog = it.second }
        code = scan(dialog!!.bitmap())
        assertEquals(listOf<Any?>(7, "héllo wörld"), listOf(code.valueType, code.rawValue))
        close(sheet, dialog)

        form(ViewIds.cardGenDial) { type(R.id.tvNumberValue, "+15551234567") }.let { sheet = it.first; dialog = it.second }
        // The dialog shows the number as typed, while the code itself holds "tel:" plus the
        // number, which is why the detector sees type 4 (PHONE).
        assertEquals("+15551234567", dialog!!.requireView().findViewById<TextView>(R.id.tvRawValue).text.toString())
        code = scan(dialog!!.bitmap())
        assertEquals(4, code.valueType)
        assertEquals("+15551234567", code.phone!!.number)
        close(sheet, dialog)

        form(ViewIds.cardGenSMS) { type(R.id.tvNumberValue, "+15551234567"); type(R.id.tvTextValue, "see you") }
            .let { sheet = it.first; dialog = it.second }
        // The raw value is "number:body"; the renderer prefixes SMSTO:, so the detector splits it
        // into phone number and message, with type 6.
        assertEquals("+15551234567:see you", dialog!!.raw())
        code = scan(dialog!!.bitmap())
        assertEquals(6, code.valueType)
        assertEquals(listOf("+15551234567", "see you"), code.sms!!.run { listOf(phoneNumber, message) })
        close(sheet, dialog)

        form(ViewIds.cardGenEmail) {
            type(R.id.tvNumberValue, "bob@example.com"); type(R.id.tvSubValue, "Hi"); type(R.id.tvTextValue, "Body")
        }.let { sheet = it.first; dialog = it.second }
        // Email uses the MATMSG form with TO, SUB and BODY fields; the detector reports type 2
        // with the same three values.
        assertEquals("MATMSG:TO:bob@example.com;SUB:Hi;BODY:Body;;", dialog!!.raw())
        code = scan(dialog!!.bitmap())
        assertEquals(2, code.valueType)
        assertEquals(listOf("bob@example.com", "Hi", "Body"), code.email!!.run { listOf(address, subject, body) })
        close(sheet, dialog)

        // Picking a social target puts its sample value in the field; the link is target + value.
        form(ViewIds.cardGenSocial) { findViewById<Spinner>(R.id.spSocialType)!!.setSelection(3) }
            .let { sheet = it.first; dialog = it.second }
        // Nothing is typed in the field, so the link is entirely entry 3's prefix plus its sample
        // value; it reads back as a URL (type 8).
        assertEquals("https://www.linkedin.com/in/user-id", dialog!!.raw())
        code = scan(dialog!!.bitmap())
        assertEquals(8, code.valueType)
        assertEquals("https://www.linkedin.com/in/user-id", code.url!!.url)
        close(sheet, dialog)
    }

    @Test
    fun invalidOrMissingInputShowsTheFieldErrorAndNoDialog() {
        // Each rejected field is expected to carry exactly this string as its error.
        val invalid = activity.getString(R.string.error_invalid_input)
        // The contact form checks every field at once: name, phone, and the optional email and URL.
        var (sheet, dialog) = form(ViewIds.cardGenContact) {
            // The name is left empty and the other three are malformed. All four are expected to
            // be flagged together, so checking must not stop at the first bad field.
            type(R.id.tvPhoneValue, "abc"); type(R.id.tvEmailValue, "no-at-sign"); type(R.id.tvUrlValue, "not a url")
        }
        assertNull(dialog)
        for (id in listOf(R.id.tvNameValue, R.id.tvPhoneValue, R.id.tvEmailValue, R.id.tvUrlValue)) {
            assertEquals(invalid, sheet.findViewById<EditText>(id)!!.error)
        }
        // The sheet is dismissed by hand because no dialog opened that close() could clean up.
        sheet.dismiss()
        // Each case is one card, the field to spoil and its bad text. The other fields stay empty,
        // so only the named field is expected to carry the error.
        val cases = listOf(
            Triple(ViewIds.cardGenWebsite, R.id.tvTextValue, "just words"),
            Triple(ViewIds.cardGenText, R.id.tvTextValue, ""),
            Triple(ViewIds.cardGenDial, R.id.tvNumberValue, "call me"),
            Triple(ViewIds.cardGenSMS, R.id.tvNumberValue, ""),
            Triple(ViewIds.cardGenEmail, R.id.tvNumberValue, "bob@"),
            Triple(ViewIds.cardGenWiFi, R.id.tvSSIDValue, ""),
            // Wi-Fi with an SSID but no password while a security type is chosen
            Triple(ViewIds.cardGenWiFi, R.id.tvPWDValue, "")
        )
        for ((card, field, text) in cases) {
            // For the password case an SSID is typed as well, so the only failing field is the
            // empty password under the default security type.
            form(card) { type(field, text); if (field == R.id.tvPWDValue) type(R.id.tvSSIDValue, "Home") }
                .let { sheet = it.first; dialog = it.second }
            assertNull(dialog)
            assertEquals(invalid, sheet.findViewById<EditText>(field)!!.error)
            sheet.dismiss()
        }
        // The social form shows its error on the TextInputLayout around the field rather than on
        // the EditText itself.
        form(ViewIds.cardGenSocial) { type(R.id.tvSocialValue, "") }.let { sheet = it.first; dialog = it.second }
        assertNull(dialog)
        assertEquals(invalid, sheet.findViewById<TextInputLayout>(R.id.tvSocialLabel)!!.error)
    }

    @Test
    fun wifiWithoutSecurityHidesThePasswordAndEncodesAnOpenNetwork() {
        val (sheet, dialog) = form(ViewIds.cardGenWiFi) {
            type(R.id.tvSSIDValue, "Cafe"); type(R.id.tvPWDValue, "ignored")
            // Spinner index 2 is the open network choice; idle runs its listener so the password
            // label is gone before Done is tapped.
            findViewById<Spinner>(R.id.spEncrypted)!!.setSelection(2)
            idle()
            assertEquals(View.GONE, findViewById<View>(R.id.tvPWDLabel)!!.visibility)
        }
        // The typed password is dropped: T:nopass with an empty P, which the detector reports as
        // encryption type 1.
        assertEquals("WIFI:S:Cafe;T:nopass;P:;;", dialog!!.raw())
        val code = scan(dialog.bitmap())
        assertEquals(listOf<Any?>(9, "Cafe", 1), listOf(code.valueType, code.wifi!!.ssid, code.wifi!!.encryptionType))
        close(sheet, dialog)
    }

    @Test
    fun wepAndSeparatorsInNameAndPasswordAreReadBackAsTyped() {
        val (sheet, dialog) = form(ViewIds.cardGenWiFi) {
            // The SSID holds ";" and ":", and the password holds a backslash and ";", all of which
            // are separators or escapes in the WIFI: syntax. Index 1 selects WEP.
            type(R.id.tvSSIDValue, "Cafe;1:a"); type(R.id.tvPWDValue, "p\\w;d")
            findViewById<Spinner>(R.id.spEncrypted)!!.setSelection(1)
        }
        val code = scan(dialog!!.bitmap())
        // The detector must return both strings exactly as typed, with WEP as type 3, so the
        // generated text has to keep those characters from splitting fields.
        assertEquals(listOf("Cafe;1:a", "p\\w;d", 3), code.wifi!!.run { listOf(ssid, password, encryptionType) })
        close(sheet, dialog)
    }

    @Test
    fun clipboardCardEncodesTheClipAndToastsWhenEmpty() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // With no clip, the card shows the empty-clipboard toast and opens no dialog.
        clipboard.clearPrimaryClip()
        tap(activity.findViewById(ViewIds.cardGenClipboard))
        assertEquals(activity.getString(R.string.txt_err_empty_clipboard), ShadowToast.getTextOfLatestToast())
        assertNull(codeDialog())

        // A plain-text clip is encoded as it is, and the detector reads back the same text.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied text"))
        tap(activity.findViewById(ViewIds.cardGenClipboard))
        assertEquals("copied text", scan(codeDialog()!!.bitmap()).rawValue)
    }

    @Test
    fun hintCardIsDismissedForGood() {
        // The hint card starts visible on a fresh install.
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.cardGenUseShare).visibility)
        tap(activity.findViewById(ViewIds.btnHint))
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.cardGenUseShare).visibility)
        // A new activity is built here, so the card staying hidden shows the dismissal is stored
        // beyond the activity that handled the tap.
        openGenerateScreen()
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.cardGenUseShare).visibility)
    }

    @Test
    fun codeDialogSharesPngPrintsAndClosesOnBack() {
        // Content "+15550001111" with type 4 (PHONE) and format 256, which BarcodeFormatLabels
        // names QR CODE.
        ViewQRCodeFragment().showBarcodeDialog(activity.supportFragmentManager, "+15550001111", 4, 256)
        idle()
        val dialog = codeDialog()!!
        tap(dialog.requireView().findViewById(R.id.btnPNGExport))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/*"), listOf(send.action, send.type))
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The stream is a content URI whose authority is the package name plus ".provider",
        // pointing at the cached file rather than a file path.
        assertEquals("content://${activity.packageName}.provider/cache/qr_barcode.png", uri.toString())
        assertTrue(File(activity.cacheDir, "qr_barcode.png").length() > 0)

        // Print hands the job to the system's PrintManager (Robolectric has no print service behind it).
        tap(dialog.requireView().findViewById(R.id.btnPrint))
        // Any log line from PrintManager mentioning print is taken as the job having been handed
        // over; no toast means the dialog reported no error.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").any { it.msg.contains("print") })
        assertNull(ShadowToast.getLatestToast())

        // A back key sent to the dialog's window must close it, leaving neither fragment manager
        // holding it.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertNull(codeDialog())
    }

    @Test
    fun linearFormatsShowTheRawValueAndUnencodableContentLeavesNoImage() {
        // Type 7 (TEXT) with format 1, which BarcodeFormatLabels turns into the title "CODE 128".
        // For this linear code, the tvFormat field is expected to show the value itself.
        ViewQRCodeFragment().showBarcodeDialog(activity.supportFragmentManager, "ABC-123", 7, 1)
        idle()
        var view = codeDialog()!!.requireView()
        assertEquals("CODE 128", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("ABC-123", view.findViewById<TextView>(R.id.tvFormat).text.toString())
        val code = scan(codeDialog()!!.bitmap())
        // The detector reports format 1 for Code 128, matching the number passed to the dialog.
        assertEquals(listOf<Any?>(1, "ABC-123"), listOf(code.format, code.rawValue))
        codeDialog()!!.dismiss()
        idle()

        // Letters cannot be an EAN-13: no image, and PNG export reports the failure.
        ViewQRCodeFragment().showBarcodeDialog(activity.supportFragmentManager, "not digits", 7, 32)
        // Format 32 is EAN_13, which accepts digits only, so rendering fails and the dialog stays
        // open without an image.
        idle()
        view = codeDialog()!!.requireView()
        assertNull(view.findViewById<ImageView>(R.id.ivBarcode).drawable)
        // Exporting with no image is expected to show a toast and start no share chooser.
        tap(view.findViewById(R.id.btnPNGExport))
        assertNotNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun appListShowsNonSystemAppsSortedAndATapShowsTheStoreLinkCode() {
        // Installs three packages, one flagged as a system app. Each has version "2.1" and a
        // 2048-byte temporary file as its source path, so the list has a real file to read.
        val pm = shadowOf(activity.packageManager)
        for ((pkg, label, flags) in listOf(Triple("com.b.app", "Beta", 0), Triple("com.a.app", "Alpha", 0),
                Triple("com.sys.app", "Aaa System", ApplicationInfo.FLAG_SYSTEM))) {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg; versionName = "2.1"
                applicationInfo = ApplicationInfo().apply {
                    packageName = pkg; nonLocalizedLabel = label; this.flags = flags
                    publicSourceDir = File.createTempFile(pkg, ".apk").apply { writeBytes(ByteArray(2048)) }.path
                }
            })
        }
        tap(activity.findViewById(ViewIds.cardGenApp))
        // The app scan runs off the main thread, so the loop idles and sleeps until the loading
        // bar is hidden, giving up after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (activity.findViewById<ProgressBar>(ViewIds.loading)?.visibility != View.GONE &&
            System.currentTimeMillis() < end) {
            idle(); Thread.sleep(5)
        }
        val list = activity.findViewById<RecyclerView>(ViewIds.rvApk)
        val exactly = View.MeasureSpec.EXACTLY
        // Measuring and laying out by hand makes the RecyclerView create its row views; 4000
        // pixels is tall enough for every row to be a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly))
        list.layout(0, 0, 1080, 4000)
        val names = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(ViewIds.tvAppName).text.toString()
        }
        // The system app must be left out even though its label sorts first, and the names shown
        // must already be in sorted order.
        assertTrue(names.toString(), names.containsAll(listOf("Alpha", "Beta")) && "Aaa System" !in names)
        assertEquals(names.sorted(), names)
        // A scan fills the shown list on the main thread only, after its background work is done.
        val apps = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as AppsFragment
        // get() blocks until the task's background part ends. The list is still empty at that
        // point; only after idle runs the main-thread step does it hold as many apps as rows
        // shown.
        apps.AppScanTask().apply { execute(); get() }
        assertTrue(apps.appList.isEmpty())
        idle()
        assertEquals(names.size, apps.appList.size)
        val alpha = list.getChildAt(names.indexOf("Alpha"))
        // The version line starts with the formatted "2.1" version string followed by " - ", with
        // further text after it.
        assertTrue(alpha.findViewById<TextView>(ViewIds.tvVersion).text.startsWith(
            activity.getString(R.string.c_txt_version, "2.1") + " - "))

        tap(alpha)
        // Tapping Alpha is expected to encode the store link prefix plus its package name, which
        // the detector reads back as a URL.
        val link = AppConstants.DatePatterns.getPackageQrPrefix() + "com.a.app"
        assertEquals(link, codeDialog()!!.raw())
        assertEquals(link, scan(codeDialog()!!.bitmap()).url!!.url)
        codeDialog()!!.dismiss()
        // The back button leaves the list and returns to the generate cards, so the app card can
        // be found again.
        tap(activity.findViewById(ViewIds.btnBack))
        assertNotNull(activity.findViewById(ViewIds.cardGenApp))
    }
}
