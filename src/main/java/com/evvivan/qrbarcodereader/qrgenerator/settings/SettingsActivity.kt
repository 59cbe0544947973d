/*
 * Hosts SettingsFragment in the activity's settings container and shows an up arrow that closes
 * the screen.
 */
package com.evvivan.qrbarcodereader.qrgenerator.settings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.evvivan.qrbarcodereader.qrgenerator.R

/**
 * Settings screen, started by the scan screen's settings button; it shows SettingsFragment.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Finishing returns the user to the screen that started this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
