/*
 * Checks the result sheet that appears for each scanned code, and the rate prompt shown when
 * leaving the start screen, on a Robolectric main activity. Codes reach the sheet either from a
 * rendered image run through the detector (`scan`) or from a hand-built `FirebaseVisionBarcode`
 * (`show`); both pass through `onBarcodeScanned`, after which the latest dialog is the sheet.
 * `rows` lays out the sheet's list so each labelled row can be read or clicked. Outcomes are read
 * from the next started intent, the clipboard, the Wi-Fi manager and the barcode database.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.hardware.Camera
import android.net.wifi.WifiManager
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.qrbarcodereader.gsonecountryflaglib.Gs1CountryLookup
import com.evvivan.qrbarcodereader.gsonecountryflaglib.TextViewWithImage
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConstants
import unnamed.BarcodeDbAdapter
import unnamed.BarcodeRecord

/** Jobs 4 (the result sheet and its actions) and 11 (the rate prompt). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultSheetTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var main: MainActivity

    @Before
    fun startMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.edit().putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs every task queued on the paused main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Renders [text] as a code, reads it with the app's detector and hands it on as the scanner does. */
    private fun scan(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, w: Int = 400, h: Int = 400): BottomSheetDialog {
        return show(detect(codeBitmap(text, format, w, h)).first())
    }

    private fun show(barcode: FirebaseVisionBarcode): BottomSheetDialog {
        (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.dismiss()
        main.onBarcodeScanned(barcode)
        idle()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    /** The sheet's rows as label to row view, in order. */
    private fun rows(sheet: BottomSheetDialog): Map<String, View> {
        val rv = sheet.findViewById<RecyclerView>(R.id.rvBarcode)!!
        // An unspecified height lets the list fit all its rows, so each label can be looked up,
        // not only the first screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Keys are the shown labels; a sheet with two rows of the same label keeps only the last
        // one.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tvDataLabel).text.toString() }
    }

    private fun View.value() = findViewById<TextView>(R.id.tvDataValue).text.toString()
    private fun str(id: Int) = app.getString(id)
    private fun mainAction(sheet: BottomSheetDialog) = sheet.findViewById<Button>(R.id.btnMainAction)!!
    /**
     * Each call pops one recorded start, so a null here means the last action started nothing.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * Returns null when nothing has been copied, which the no-action checks rely on.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()
    /**
     * A fresh adapter each call reads what the sheet has just stored.
     */
    private fun db() = BarcodeDbAdapter(app).open()

    @Test
    fun scannedContactShowsItsRowsEachTapDoesItsActionAndIsSaved() {
        val vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann\nFN:Ann Lee\nORG:Acme\nTITLE:Engineer\n" +
            "TEL:+15551234\nEMAIL:ann@example.com\nADR:;;1 Main St;Springfield;;;\nEND:VCARD"
        val sheet = scan(vcard)
        val rows = rows(sheet)
        assertEquals("Ann Lee", rows.getValue(str(R.string.txt_name)).value())
        assertEquals("Acme", rows.getValue(str(R.string.txt_organizer)).value())
        assertEquals("Engineer", rows.getValue(str(R.string.txt_job_title)).value())

        rows.getValue(str(R.string.txt_phone)).performClick()
        // A phone row tap builds a tel: URI from the number as it stands.
        assertEquals("tel:+15551234", started()!!.data.toString())
        rows.getValue(str(R.string.txt_email)).performClick()
        started()!!.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("ann@example.com", it.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        }
        rows.getValue(str(R.string.txt_address)).performClick()
        // Street and city are joined with a comma and form-encoded into the geo query: the comma
        // becomes %2C and spaces become +.
        assertEquals("geo:0,0?q=1+Main+St%2CSpringfield", started()!!.data.toString())
        rows.getValue(str(R.string.txt_name)).performClick()
        // Tapping a plain text row such as the name copies its value.
        assertEquals("Ann Lee", clip())

        // The main button's label is the create string filled with the type name.
        assertEquals(str(R.string.btn_create).format(str(R.string.txt_contact)), mainAction(sheet).text)
        mainAction(sheet).performClick()
        started()!!.let {
            assertEquals(Intent.ACTION_INSERT, it.action)
            assertEquals("Ann Lee", it.getStringExtra(ContactsContract.Intents.Insert.NAME))
            assertEquals("+15551234", it.getStringExtra(ContactsContract.Intents.Insert.PHONE))
            assertEquals("Acme", it.getStringExtra(ContactsContract.Intents.Insert.COMPANY))
        }
        // Just showing the sheet is enough to store the raw vCard.
        assertTrue(db().hasRawValue(vcard))
    }

    @Test
    fun wifiUrlProductAndEventShowTheirRowsAndMainAction() {
        var sheet = scan("WIFI:S:HomeNet;T:WPA;P:secret123;;")
        var rows = rows(sheet)
        assertEquals("HomeNet", rows.getValue(str(R.string.txt_ssid)).value())
        assertEquals("secret123", rows.getValue(str(R.string.txt_password)).value())
        // The password row is no value type: a tap neither copies, calls nor opens anything.
        rows.getValue(str(R.string.txt_password)).performClick()
        assertNull(started())
        assertNull(clip())
        assertEquals(str(R.string.btn_connect).format("HomeNet"), mainAction(sheet).text)
        mainAction(sheet).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started()!!.action)
        // Connecting stores exactly one configured network before it opens the Wi-Fi settings.
        val saved = app.getSystemService(WifiManager::class.java).configuredNetworks.single()
        // SSID and key are stored wrapped in double quotes, the form `WifiConfiguration` uses for
        // text values.
        assertEquals("\"HomeNet\"" to "\"secret123\"", saved.SSID to saved.preSharedKey)

        sheet = scan("https://example.com/page")
        assertEquals("https://example.com/page", rows(sheet).getValue(str(R.string.txt_url)).value())
        mainAction(sheet).performClick()
        started()!!.let { assertEquals(Intent.ACTION_VIEW to "https://example.com/page", it.action to it.data.toString()) }

        // A 400 by 200 image gives the linear code a barcode-like shape; the row label is the
        // format name.
        sheet = scan("4006381333931", BarcodeFormat.EAN_13, 400, 200)
        assertEquals("4006381333931", rows(sheet).getValue("EAN 13").value())
        val country = sheet.findViewById<TextViewWithImage>(R.id.tvGSOneCountry)!!
        assertEquals(View.VISIBLE, country.visibility)
        // The lookup's country name ends the text, after the flag image.
        assertTrue(country.text.endsWith("Germany"))
        // Exactly one image span means the flag drawable was found and drawn.
        assertEquals(1, (country.text as Spanned).getSpans(0, country.text.length, ImageSpan::class.java).size)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.groupProduct)!!.visibility)
        sheet.findViewById<Button>(R.id.btnAmazonSearch)!!.performClick()
        assertEquals("https://www.amazon.com/s?k=4006381333931", started()!!.data.toString())
        sheet.findViewById<Button>(R.id.btnEbaySearch)!!.performClick()
        assertEquals("http://www.ebay.com/sch/?_nkw=4006381333931", started()!!.data.toString())
        mainAction(sheet).performClick()
        // For a product, the main action searches the number rather than opening a store.
        assertEquals("https://www.google.com/search?q=4006381333931", started()!!.data.toString())

        sheet = scan("BEGIN:VEVENT\nSUMMARY:Launch\nDTSTART:20250301T100000\nDTEND:20250301T110000\n" +
            "LOCATION:Hall A\nDESCRIPTION:Kickoff\nEND:VEVENT")
        rows = rows(sheet)
        assertEquals("Launch", rows.getValue(str(R.string.txt_summary)).value())
        assertEquals("Kickoff", rows.getValue(str(R.string.txt_des)).value())
        assertTrue(rows.containsKey(str(R.string.txt_start_date)) && rows.containsKey(str(R.string.txt_end_date)))
        rows.getValue(str(R.string.txt_address)).performClick()
        // The event location goes into a geo query just as a contact address does.
        assertEquals("geo:0,0?q=Hall+A", started()!!.data.toString())
        assertEquals(str(R.string.btn_create).format(str(R.string.txt_event)), mainAction(sheet).text)
        mainAction(sheet).performClick()
        started()!!.let {
            assertEquals(CalendarContract.Events.CONTENT_URI, it.data)
            assertEquals("Launch" to "Hall A", it.getStringExtra(CalendarContract.Events.TITLE) to
                it.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
            // `GregorianCalendar` months start at 0, so 2 is March; both times are read in the
            // default zone.
            val begin = java.util.GregorianCalendar(2025, 2, 1, 10, 0, 0).timeInMillis
            // The end is 3,600,000 ms after the start, the one hour between 10:00 and 11:00.
            assertEquals(begin to begin + 3600000, it.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) to
                it.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        }
    }

    @Test
    fun geoPhoneSmsAndTextMainActionsAndGeoRow() {
        var sheet = scan("geo:48.85,2.35")
        mainAction(sheet).performClick()
        assertEquals("geo:48.85,2.35", started()!!.data.toString())
        rows(sheet).getValue(str(R.string.txt_geo)).performClick()
        // The geo row and the main button open the same geo URI.
        assertEquals("geo:48.85,2.35", started()!!.data.toString())

        mainAction(scan("tel:+15550000")).performClick()
        assertEquals("tel:+15550000", started()!!.data.toString())

        mainAction(scan("SMSTO:+15550001:hello")).performClick()
        // The SMS intent carries number and body as "address" and "sms_body" extras.
        started()!!.let { assertEquals("+15550001" to "hello", it.getStringExtra("address") to it.getStringExtra("sms_body")) }

        sheet = scan("just some words")
        // Plain text has no typed rows, so its one row is labelled with the format name.
        assertEquals("just some words", rows(sheet).getValue("QR CODE").value())
        mainAction(sheet).performClick()
        // Here spaces are encoded as %20, unlike the + used in geo queries.
        assertEquals("https://www.google.com/search?q=just%20some%20words", started()!!.data.toString())
    }

    @Test
    fun rawValueSwitchShowsTheRawValueAndItsIconCopiesIt() {
        val sheet = scan("https://example.com/raw")
        val raw = sheet.findViewById<View>(R.id.rawLayout)!!
        // The raw value stays hidden until the switch is turned on.
        assertEquals(View.GONE, raw.visibility)
        sheet.findViewById<SwitchCompat>(R.id.swRawValue)!!.isChecked = true
        assertEquals(View.VISIBLE, raw.visibility)
        assertEquals("https://example.com/raw", sheet.findViewById<TextView>(R.id.tvBarcodeValue)!!.text.toString())
        sheet.findViewById<View>(R.id.tvBarcodeLabel)!!
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        assertEquals("https://example.com/raw", clip())
    }

    @Test
    fun favouriteToggleAndHistorySwitchChangeWhatTheDatabaseHolds() {
        val raw = "https://example.com/fav"
        val fav = scan(raw).findViewById<View>(R.id.btnFav)!!
        assertTrue(db().hasRawValue(raw))
        assertFalse(fav.isSelected)
        fav.performClick()
        // Each favourite tap writes the new state to the database at once.
        assertTrue(db().isFavorite(raw))
        fav.performClick()
        assertFalse(db().isFavorite(raw))

        // Shown again, the stored favourite state comes back.
        db().updateFavorite(true, raw)
        // A fresh sheet for a stored code takes its favourite flag from the database.
        assertTrue(scan(raw).findViewById<View>(R.id.btnFav)!!.isSelected)

        prefs.edit().putBoolean(str(R.string.pref_key_enable_history), false).commit()
        val off = "https://example.com/off"
        val offFav = scan(off).findViewById<View>(R.id.btnFav)!!
        // With history off, showing the sheet stores nothing.
        assertFalse(db().hasRawValue(off))
        offFav.performClick()
        // Favouriting still writes the code, so a favourite is kept even when history is off.
        assertTrue(db().isFavorite(off))
        // A record with no raw value is refused instead of failing the duplicate check.
        assertEquals(-1L, db().insertBarcode(BarcodeRecord()))
    }

    @Test
    fun quotedPrintableContactNameIsShownAndStoredDecoded() {
        // As the ML Kit detector delivers a vCard with a quoted-printable name: the parts undecoded.
        val raw = "BEGIN:VCARD\nN;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;Zo=C3=AB\nEND:VCARD"
        // Appending [first] to the raw string gives each card a distinct raw value, so the second
        // show is a separate record.
        fun card(first: String) = FirebaseVisionBarcode(raw + first, "$first M=C3=BCller", 256, 1,
            contact = FirebaseVisionBarcode.Contact(FirebaseVisionBarcode.ContactInfo(null, null, first, "", "M=C3=BCller")))
        assertEquals("Zoë Müller", rows(show(card("Zo=C3=AB"))).getValue(str(R.string.txt_name)).value())
        // The decoded name is what the database stores as the display value.
        assertEquals("Zoë Müller", db().getBarcodes().single().displayValue)
        // Bytes that are not quoted-printable are shown as they came.
        assertEquals("Zo=ZZ M=C3=BCller", rows(show(card("Zo=ZZ"))).getValue(str(R.string.txt_name)).value())
    }

    private fun ratePrompt(): View? {
        // Back on the start screen either shows the rate prompt or finishes the activity.
        main.onBackPressed()
        idle()
        // Only a dialog still showing counts, so a dismissed earlier one is not mistaken for the
        // prompt; null means no prompt.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.cbDontAsk)
    }

    @Test
    fun backOnStartScreenAsksForRatingUntilDontAskIsTicked() {
        // The checkbox is only a handle; its root view holds the prompt's buttons.
        val prompt = ratePrompt()!!.rootView
        (prompt.findViewById<CheckBox>(R.id.cbDontAsk)).isChecked = true
        prompt.findViewById<Button>(R.id.btn_exit).performClick()
        assertTrue(main.isFinishing)
        // The default of true means false can only come from a stored value: ticking "don't ask"
        // turned the prompt off.
        assertFalse(prefs.getBoolean(AppConstants.KEY_SHOW_RATE, true))

        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the flag stored, back finishes at once and shows no prompt.
        assertNull(ratePrompt())
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateOpensTheStorePageAndStopsTheAsking() {
        ratePrompt()!!.rootView.findViewById<Button>(R.id.btn_rate).performClick()
        // The store page is a market: URI carrying the app's own package name.
        assertEquals("market://details?id=" + app.packageName, started()!!.data.toString())
        // Rating also turns the prompt off, without the checkbox being ticked.
        assertFalse(prefs.getBoolean(AppConstants.KEY_SHOW_RATE, true))
    }

    @Test
    fun everyCountryFlagTheLookupNamesIsDrawn() {
        val view = TextViewWithImage(main)
        // Counts the image tags the lookup embeds in its text; the bracket is escaped for the
        // regex.
        val tag = Regex("\\[i i=")
        // Covers every three-digit prefix, 0 to 999.
        for (prefix in 0..999) {
            val text = Gs1CountryLookup.INSTANCE.lookupCountry(prefix)
            view.text = text
            val spans = (view.text as Spanned).getSpans(0, view.text.length, ImageSpan::class.java)
            // Each tag has to become an image span with a loaded drawable; the prefix in the
            // message names the failing case.
            assertEquals("prefix $prefix", tag.findAll(text).count(), spans.count { it.drawable != null })
        }
    }
}
