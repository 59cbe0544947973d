/*
 * Tests the first launch and the intro screen. A launcher start without the first-start flag makes
 * MainActivity start IntroActivity. The intro's button asks for the camera permission, and what a
 * later click does depends on whether the permission was granted. After repeated refusal, the
 * intro offers the app's system settings and finishes. Once the permission is granted, the intro
 * stores the flag and opens MainActivity, where the bottom navigation switches between fragments.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.AppConstants

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, MainActivity::class.java)

    private fun startedIntro(): IntroActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        // This class never sets the first-start flag, so MainActivity starts the intro.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(IntroActivity::class.java, next).setup().get()
    }

    @Test
    fun introAsksAgainWithoutPermissionAndOffersSettingsAtSecondRefusal() {
        val intro = startedIntro()
        val button = intro.findViewById<Button>(android.R.id.button1)
        button.performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(intro).lastRequestedPermission.requestedPermissions[0])
        // After the first request, the button label changes to "Done".
        assertEquals("Done", button.text)
        val firstAsk = shadowOf(intro).lastRequestedPermission
        button.performClick()
        // A second click without a grant makes a new permission request, which is a different
        // object from the first.
        assertNotSame(firstAsk, shadowOf(intro).lastRequestedPermission)
        // After two refusals no dialog has been shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        button.performClick()
        // The third click shows a dialog instead of asking again.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started activity until none remain, so the settings start is found wherever
        // it is in the queue.
        val actions = generateSequence { shadowOf(intro).nextStartedActivity }.map { it.action }.toList()
        assertTrue(actions.contains("android.settings.APPLICATION_DETAILS_SETTINGS"))
        assertEquals(true, intro.isFinishing)
    }

    @Test
    fun doneWithPermissionStoresFlagAndOpensMainWithBottomNavigation() {
        val intro = startedIntro()
        val button = intro.findViewById<Button>(android.R.id.button1)
        button.performClick()
        // The grant happens after the first request, so the next click finds the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        button.performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The default read here is true, so false proves the intro stored the flag.
        assertFalse(prefs.getBoolean(AppConstants.KEY_FIRST_START, true))
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        for ((item, fragment) in listOf(R.id.generateFragment to GenerateFragment::class.java,
            R.id.historyFragment to HistoryFragment::class.java, R.id.scanFragment to ScanFragment::class.java)) {
            nav.selectedItemId = item
            // Selecting an item starts a navigation transaction; idle lets it finish before the
            // primary fragment is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(fragment, main.navHost.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }
}
