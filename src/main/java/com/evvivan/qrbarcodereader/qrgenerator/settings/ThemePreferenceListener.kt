/*
 * Applies the chosen theme as soon as the theme preference changes, then returns true so the
 * preference saves the new value.
 */
package com.evvivan.qrbarcodereader.qrgenerator.settings

import androidx.preference.Preference

import unnamed.ThemeManager

internal object ThemePreferenceListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        ThemeManager.applyTheme(newValue as String)
        return true
    }
}
