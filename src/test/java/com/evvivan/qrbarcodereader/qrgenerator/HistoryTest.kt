/*
 * Drives the history screen end to end on a Robolectric main activity whose camera permission,
 * camera and first-start flag are set up before each test. Codes enter the store through `scan`,
 * which feeds a detected code to `onBarcodeScanned` so the result sheet saves it. `openHistory`
 * then switches the bottom navigation and digs the `HistoryFragment` out of the nav host. The
 * helpers lay out the list, simulate touches, fire action-mode or speed-dial items and read back
 * the database and the exported cache files. Time moves only through the paused main looper, so
 * every UI step is followed by an `idle` call.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView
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
import org.robolectric.shadows.ShadowToast
import unnamed.AppConstants
import unnamed.BarcodeDbAdapter
import java.time.Duration

/** Job 8: the history screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var main: MainActivity

    @Before
    fun startMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.edit().putBoolean(AppConstants.KEY_FIRST_START, false).commit()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        // FileProvider keeps the paths of the first test's data dir in a static cache; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Advancing the paused main looper by [ms] also moves `SystemClock` forward, which is what
     * lets delayed work such as long-press detection fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * A fresh adapter each call reads the store's current state rather than anything cached in the
     * test.
     */
    private fun db() = BarcodeDbAdapter(app).open()
    /**
     * Pops the next recorded start, so each call consumes one intent and returns null once none
     * are left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Scans [text] as the scanner hands a code on (saved to history by the sheet), a second later than the last. */
    private fun scan(text: String): BottomSheetDialog {
        // Closing the previous sheet first makes `getLatestDialog` below return the sheet for this
        // scan.
        ShadowDialog.getLatestDialog()?.dismiss()
        // The one-second gap gives each saved code a later time than the one before, which the
        // newest-first order checks depend on.
        idle(1000)
        main.onBarcodeScanned(detect(codeBitmap(text, w = 300, h = 300)).first())
        idle()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun openHistory(): HistoryFragment {
        ShadowDialog.getLatestDialog()?.dismiss()
        // Setting the selected item drives navigation the same way a user tap on the history tab
        // would.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.historyFragment
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as HistoryFragment
    }

    /** The list's rows by shown name, in order. */
    private fun rows(f: HistoryFragment): Map<String, View> {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rvBarcode)
        // An unspecified height lets the list grow to fit its content, so all rows are bound and
        // counted, not only those that fit a screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Keys are the row names, so duplicate names would collapse; every test scans distinct
        // values.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tvName).text.toString() }
    }

    /** A finger on the row, held for [holdMs] then lifted. */
    private fun touch(row: View, holdMs: Long) {
        val rv = row.parent as RecyclerView
        val x = row.left + 10f
        val y = row.top + 10f
        // Down and up share this down time so the two events form one gesture.
        val down = SystemClock.uptimeMillis()
        // Coordinates sit 10 px inside the row's top-left corner, in the list's own coordinate
        // space, so the list routes the event to that row.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling here moves the clock; with a hold longer than the long-press timeout the row
        // registers a long press before the finger lifts.
        idle(holdMs)
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * The extra 100 ms puts the hold past the timeout; with a 500 ms timeout the finger stays down
     * for 600 ms.
     */
    private fun longPress(row: View) = touch(row, ViewConfiguration.getLongPressTimeout() + 100L)
    private fun tap(row: View) = touch(row, 0)
    private fun action(f: HistoryFragment, id: Int) {
        // The assertion fails if the id is not an item of the action mode's menu, and the `!!`
        // fails if no selection is active.
        assertTrue(f.actionMode!!.menu.performIdentifierAction(id, 0))
        idle()
    }

    /**
     * `single` demands exactly one matching file per extension in the cache dir, so a test may
     * export each kind only once.
     */
    private fun exported(ext: String): String =
        app.cacheDir.listFiles()!!.single { it.name.startsWith("Bar_QRcode_") && it.name.endsWith(ext) }.readText()

    private fun positive() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

    @Test
    fun savedCodesListFavouritesFirstThenNewestAndATapOpensTheStoredCode() {
        // Favouriting "alpha" straight from its sheet is what should lift it above the newer,
        // unfavoured codes.
        scan("alpha").findViewById<View>(R.id.btnFav)!!.performClick()
        scan("beta")
        scan("gamma")
        val history = openHistory()
        var rows = rows(history)
        // Favourites come first, then newest first: gamma was scanned after beta, so gamma
        // precedes it.
        assertEquals(listOf("alpha", "gamma", "beta"), rows.keys.toList())
        assertTrue(rows.getValue("alpha").findViewById<View>(R.id.btnFav).isSelected)
        assertEquals(View.GONE, history.requireView().findViewById<View>(R.id.emptyDataLayout).visibility)

        rows.getValue("beta").findViewById<View>(R.id.btnFav).performClick()
        assertTrue(db().isFavorite("beta"))
        // The rebind reads the favourite state again, so the row's selected flag has to match what
        // the click stored.
        history.requireView().findViewById<RecyclerView>(R.id.rvBarcode).adapter!!.notifyDataSetChanged()
        rows = rows(history)
        assertTrue(rows.getValue("beta").findViewById<View>(R.id.btnFav).isSelected)
        rows.getValue("alpha").findViewById<View>(R.id.btnFav).performClick()
        assertFalse(db().isFavorite("alpha"))

        // A tap on a row reopens the stored code in a result sheet, not a fresh scan.
        rows.getValue("gamma").performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("gamma", sheet.findViewById<TextView>(R.id.tvBarcodeValue)!!.text.toString())
        // The sheet closing refreshes the row's favourite from the store.
        db().updateFavorite(true, "gamma")
        sheet.dismiss()
        idle()
        assertTrue(rows(history).getValue("gamma").findViewById<View>(R.id.btnFav).isSelected)
    }

    @Test
    fun selectedRowsAreDeletedAfterConfirmingAndGetTheNote() {
        listOf("one", "two", "three").forEach { scan(it) }
        val history = openHistory()
        var rows = rows(history)
        // The long press starts selection mode; once it is on, a plain tap adds a row.
        longPress(rows.getValue("two"))
        tap(rows.getValue("three"))
        // The action mode title is the count of selected rows.
        assertEquals("2", history.actionMode!!.title)
        // The speed-dial button is hidden while rows are selected and comes back once selection
        // ends.
        assertEquals(View.GONE, history.requireView().findViewById<View>(R.id.fab).visibility)

        action(history, R.id.action_note)
        ShadowDialog.getLatestDialog().findViewById<TextInputEditText>(R.id.tvDataValue).setText("keep")
        positive().performClick()
        idle()
        // Saving the note ends selection mode.
        assertNull(history.actionMode)
        assertEquals(View.VISIBLE, history.requireView().findViewById<View>(R.id.fab).visibility)
        // The note goes to every selected row and leaves the unselected one with an empty note.
        assertEquals(mapOf("one" to "", "two" to "keep", "three" to "keep"),
            db().getBarcodes().associate { it.rawValue to it.note })
        rows = rows(history)
        assertEquals(View.VISIBLE, rows.getValue("two").findViewById<View>(R.id.tvNote).visibility)
        // Rows without a note use INVISIBLE rather than GONE for the note view.
        assertEquals(View.INVISIBLE, rows.getValue("one").findViewById<View>(R.id.tvNote).visibility)

        // A single selection prefills its note; tapping the only selected row again ends selection.
        longPress(rows.getValue("two"))
        action(history, R.id.action_note)
        assertEquals("keep", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDataValue).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        tap(rows(history).getValue("two"))
        assertNull(history.actionMode)

        longPress(rows(history).getValue("one"))
        action(history, R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(3, db().getBarcodes().size)
        action(history, R.id.action_delete)
        positive().performClick()
        idle()
        assertEquals(listOf("two", "three"), db().getBarcodes().map { it.rawValue })
        assertEquals(setOf("three", "two"), rows(history).keys)
    }

    @Test
    fun selectedRowsAreExportedAsCsvAndTextAndTheirValuesShared() {
        listOf("red", "green", "blue").forEach { scan(it) }
        val history = openHistory()
        val rows = rows(history)
        longPress(rows.getValue("red"))
        tap(rows.getValue("blue"))

        action(history, R.id.action_export_csv)
        val csv = exported(".csv").trim().lines()
        // The header puts the code's text at index 3, which the split below reads.
        assertEquals("date_time,type,format,text,note,favorite", csv[0])
        // Blue was scanned last, so newest-first puts it ahead of red; green was not selected and
        // is absent.
        assertEquals(listOf("blue", "red"), csv.drop(1).map { it.split(",")[3] })
        // The first data row ends with format, text, an empty note and a false favourite flag.
        assertTrue(csv[1].endsWith(",QR CODE,blue,,false"))
        started()!!.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val share = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The file is handed on as a content URI through the chooser's wrapped intent.
            assertEquals("content", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        }

        action(history, R.id.action_export_text)
        val text = exported(".txt")
        // Entries are numbered from 1, one per selected row, so no third number appears.
        assertTrue(text.contains("\n#1#\n") && text.contains("\n#2#\n") && !text.contains("#3#"))
        assertTrue(text.contains("#blue\n") && text.contains("#red\n") && !text.contains("#green"))
        assertEquals(Intent.ACTION_CHOOSER, started()!!.action)

        action(history, R.id.action_share_value_via)
        // Sharing values sends plain text, one "- " line per selected code, newest first.
        assertEquals("- blue\n- red\n",
            started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Export and share leave the selection on.
        assertEquals("2", history.actionMode!!.title)
    }

    private fun speedDial(f: HistoryFragment, id: Int) {
        val dial = f.requireView().findViewById<SpeedDialView>(R.id.fab)
        // The dial is opened first so its child buttons exist to be clicked.
        dial.open()
        dial.findViewById<FabWithLabelView>(id).fab.performClick()
        idle()
        // Any speed-dial action closes the dial again.
        assertFalse(dial.isOpen)
    }

    @Test
    fun speedDialExportsTheWholeListAndAnEmptyHistoryRefuses() {
        var history = openHistory()
        assertEquals(View.VISIBLE, history.requireView().findViewById<View>(R.id.emptyDataLayout).visibility)
        speedDial(history, R.id.fab_export_csv)
        // With nothing stored, export shows a toast and neither writes a file nor starts an
        // intent.
        assertEquals(app.getString(R.string.txt_empty_data_title), ShadowToast.getTextOfLatestToast())
        assertNull(started())
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.startsWith("Bar_QRcode_") })

        // The test returns to the scan screen before scanning again.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.scanFragment
        idle()
        listOf("x1", "x2").forEach { scan(it) }
        history = openHistory()
        speedDial(history, R.id.fab_export_csv)
        // The speed dial exports every stored code, not a selection, newest first.
        assertEquals(listOf("x2", "x1"), exported(".csv").trim().lines().drop(1).map { it.split(",")[3] })
        speedDial(history, R.id.fab_export_txt)
        assertTrue(exported(".txt").contains("#x1\n"))
        assertEquals(Intent.ACTION_CHOOSER, started()!!.action)
    }

    /** Makes the stored code [raw] three days older. */
    private fun age(raw: String) = db().database.execSQL(
        "UPDATE ${BarcodeDbAdapter.tableName} SET time = time - ? WHERE raw = ?", arrayOf<Any>(Duration.ofDays(3).toMillis(), raw))

    @Test
    fun entriesOlderThanTheSetDaysAreGoneAfterAStart() {
        scan("old")
        scan("new")
        age("old")
        prefs.edit().putInt(app.getString(R.string.pref_key_barcode_history_days), 2).commit()
        // Building a new activity runs the start-up cleanup: "old" is three days old against a
        // two-day limit and is removed.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf("new"), db().getBarcodes().map { it.rawValue })
        assertEquals(setOf("new"), rows(openHistory()).keys)

        // With history off nothing is cleaned.
        age("new")
        prefs.edit().putBoolean(app.getString(R.string.pref_key_enable_history), false).commit()
        // "new" is now also three days old, yet it stays because cleanup is skipped while history
        // is off.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf("new"), db().getBarcodes().map { it.rawValue })
    }
}
