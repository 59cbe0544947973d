package com.evvivan.qrbarcodereader.qrgenerator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.robolectric.Shadows.shadowOf

/** [text] encoded as [format] and drawn black on white, [w]x[h] or larger. */
fun codeBitmap(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, w: Int = 400, h: Int = 400): Bitmap {
    val matrix = MultiFormatWriter().encode(text, format, w, h)
    val pixels = IntArray(matrix.width * matrix.height) {
        if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

/** The codes the app's detector reads in [bitmap]; its result arrives on the main looper. */
fun detect(bitmap: Bitmap): List<FirebaseVisionBarcode> {
    val task = FirebaseVision.getInstance().visionBarcodeDetector.detectInImage(FirebaseVisionImage.fromBitmap(bitmap))
    shadowOf(Looper.getMainLooper()).idle()
    return task.result!!
}
