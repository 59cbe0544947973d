package com.evvivan.qrbarcodereader.qrgenerator.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The view laid over the camera preview; the camera source takes its context from it. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs)
