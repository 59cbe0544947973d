package com.evvivan.qrbarcodereader.qrgenerator.barcodedetection

import android.graphics.drawable.Drawable

/**
 * One row of the result sheet: the row type picks the tap action (a value type, or
 * AppConstants.TYPE_ADDRESS / TYPE_PASSWORD).
 */
class InfoRow(val type: Int, val label: String?, val value: String?, val icon: Drawable?)
