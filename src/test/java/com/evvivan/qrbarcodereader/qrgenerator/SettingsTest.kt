/*
 * Tests the settings screen as opened from the scan screen, and which changes reach the scan
 * screen. Before each test, MainActivity is built and its settings button tapped. The
 * started-for-result intent is kept so SettingsActivity can be built from it and so a result can
 * later be delivered back. tap lays out the preference list so its rows exist, then clicks one;
 * choose picks an entry in the list dialog. backToScanScreen returns a cancelled result and waits
 * 100 ms, so tests can compare MainActivity instances to see whether it was recreated.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroupAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evvivan.qrbarcodereader.qrgenerator.settings.SettingsActivity
import com.evvivan.qrbarcodereader.qrgenerator.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import unnamed.AppConstants
import unnamed.BarcodeDbAdapter
import java.time.Duration

/** Job 9: the settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Controller for the scan screen, which stays alive while settings is open and receives the
     * result later.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The intent that opened settings; receiveResult needs it to match the pending request.
     */
    private lateinit var request: Intent
    private lateinit var settings: SettingsFragment

    @Before
    fun openSettingsFromTheScanScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.edit().putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        // A default camera lets the preview-size list be filled from that camera's supported
        // sizes.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.btnSettings).performClick()
        // Taken from the activity's for-result queue so it can be used as the request key.
        request = shadowOf(main.get()).nextStartedActivityForResult.intent
        // Also drains the same start from the application queue, so the feedback test sees only
        // starts made after its taps.
        shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, request.component!!.className)
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, request).setup().get()
        settings = screen.supportFragmentManager.findFragmentById(R.id.settings) as SettingsFragment
    }

    /**
     * idleFor moves the looper clock forward by ms and runs every task due by then; the default 0
     * runs only tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun str(id: Int) = app.getString(id)

    /** Taps the row of the preference with [key] in the settings list. */
    private fun tap(key: String) {
        val rv = settings.listView
        // A RecyclerView creates no view holders until it is measured and laid out. An exact 1080
        // width and unspecified height let every row be laid out, so any key's row can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // The position is -1 for an unknown key, so the !! on the next line then throws.
        val position = (rv.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Taps the list preference's row, then the entry [entry] in its dialog. */
    private fun choose(key: String, entry: String) {
        tap(key)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // single() throws unless exactly one entry's text matches, which catches duplicate or
        // missing labels.
        val index = (0 until list.count).single { list.adapter.getItem(it).toString() == entry }
        // Clicking with a real item view runs the dialog's listener, which stores the value and
        // closes the dialog.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    /** Leaves settings: the scan screen gets the result and is recreated when something it uses changed. */
    private fun backToScanScreen(): MainActivity {
        // The result code is cancelled with no data. Whether the scan screen is recreated depends
        // on what changed, not on the result.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_CANCELED, null)
        // The 100 ms advance runs any posted recreation before the current activity is read.
        idle(100)
        return main.get()
    }

    @Test
    fun previewSizeListHoldsTheCameraSizesAndAChoiceStoresItsPictureSize() {
        val list = settings.findPreference<ListPreference>(str(R.string.pref_key_rear_camera_preview_size))!!
        assertEquals(listOf("320x240", "640x480"), list.entries.map { it.toString() })
        // Entries and stored values are the same "WxH" strings.
        assertEquals(list.entries.toList(), list.entryValues.toList())

        choose(str(R.string.pref_key_rear_camera_preview_size), "640x480")
        assertEquals("640x480", prefs.getString(str(R.string.pref_key_rear_camera_preview_size), null))
        assertEquals("640x480", list.summary)
        // Choosing a preview size also stores a picture size, and here that picture size differs
        // from the chosen preview size.
        assertEquals("320x240", prefs.getString(str(R.string.pref_key_rear_camera_picture_size), null))
        val before = main.get()
        val after = backToScanScreen()
        assertNotSame(before, after)
        // Nothing changed this time: the scan screen stays.
        assertSame(after, backToScanScreen())
    }

    @Test
    fun aChosenThemeIsAppliedAtOnceAndRecreatesTheScanScreen() {
        val before = main.get()
        // The entry is matched by its displayed label; the stored value is the separate string
        // "dark".
        choose("themePref", str(R.string.pref_theme_dark))
        assertEquals("dark", prefs.getString("themePref", null))
        // Night mode is applied globally as soon as the theme is chosen, before leaving settings.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val after = backToScanScreen()
        assertNotSame(before, after)
        // The recreated activity's configuration carries night mode in its ui-mode bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, after.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun turningHistoryOffStopsSavingScannedCodes() {
        // Tapping the switch row turns history off; the default read here is true, so false proves
        // a stored change.
        tap(str(R.string.pref_key_enable_history))
        assertFalse(prefs.getBoolean(str(R.string.pref_key_enable_history), true))
        backToScanScreen()
        // The barcode goes straight to onBarcodeScanned, skipping the camera.
        val code = FirebaseVisionBarcode("off", "off", 256, 7)
        main.get().onBarcodeScanned(code)
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The result sheet still appears, but the raw value is not found in the database.
        assertFalse(BarcodeDbAdapter(app).open().hasRawValue("off"))
    }

    @Test
    fun openSourceShowsTheLibrariesInADialog() {
        tap("open_source")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val text = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Checks each library's block by substring, so the order of blocks does not matter.
        assertTrue(text.contains("ZXing Core\nCopyright (c) ZXing\nApache License 2.0"))
        assertTrue(text.contains("FlagKit\nCopyright (c) 2016 Bowtie AB\nMIT License"))
        assertTrue(text.contains("Firebase ML Vision\nCopyright Google Inc.\nAndroid Software Development Kit License"))
    }

    @Test
    fun feedbackStartsAMailChooserOnlyWhenAMailAppIsThere() {
        tap("feedback")
        // With no app resolving the mailto intent, tapping feedback starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" }
        }
        val address = str(R.string.pref_feedback_summary)
        // Registers a handler for the exact mailto intent built from the summary's address, which
        // is the intent the screen checks before starting a chooser.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")), mail)
        tap("feedback")
        val chooser = shadowOf(app).nextStartedActivity!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val intent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:$address", intent.data.toString())
        // The subject starts with the package name and version, followed by an opening
        // parenthesis.
        assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Feedback ${app.packageName} 1.0.4 ("))
    }
}
