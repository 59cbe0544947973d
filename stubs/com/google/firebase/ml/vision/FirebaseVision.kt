// Stand-in for Firebase ML Vision (com.google.firebase.ml.vision), which Maven Central does not
// serve: only the members this app calls. Decoding is handed to com.google.zxing:core.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector

class FirebaseVision private constructor() {

    /** A detector for every barcode format the app numbers. */
    val visionBarcodeDetector: FirebaseVisionBarcodeDetector
        get() = FirebaseVisionBarcodeDetector()

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance(): FirebaseVision = instance
    }
}
