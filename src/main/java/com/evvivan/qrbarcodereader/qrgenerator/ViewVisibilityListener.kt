/*
 * Shows the given view while the compound button is checked and sets it GONE when unchecked; a
 * null view is ignored.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.view.View
import android.widget.CompoundButton

/**
 * Determines TextInputLayout visibility based on switch button status.
 */
internal class ViewVisibilityListener(private val view: View?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, on: Boolean) {
        view?.visibility = if (on) View.VISIBLE else View.GONE
    }
}
