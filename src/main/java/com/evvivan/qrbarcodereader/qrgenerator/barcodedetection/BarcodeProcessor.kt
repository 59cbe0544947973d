package com.evvivan.qrbarcodereader.qrgenerator.barcodedetection

import com.evvivan.qrbarcodereader.qrgenerator.camera.GraphicOverlay
import com.evvivan.qrbarcodereader.qrgenerator.camera.WorkflowModel
import com.evvivan.qrbarcodereader.qrgenerator.camera.WorkflowModel.WorkflowState
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import unnamed.AppLogger

/**
 * Reads the camera's preview frames with the barcode detector, one at a time: frames that arrive
 * while one is being read are dropped. A found code sets DETECTED and is posted to detectedBarcode.
 */
class BarcodeProcessor(graphicOverlay: GraphicOverlay, private val workflowModel: WorkflowModel) {

    private val detector = FirebaseVision.getInstance().visionBarcodeDetector
    private var busy = false

    /** [nv21] is the camera's buffer: it is copied, as the camera reuses it. */
    fun process(nv21: ByteArray, width: Int, height: Int) {
        if (busy || !workflowModel.isCameraLive) return
        busy = true
        detector.detectInImage(FirebaseVisionImage.fromByteArray(nv21.copyOf(), width, height))
            .addOnSuccessListener { barcodes ->
                // A frame read after the preview stopped (a code was already found) is dropped.
                val barcode = barcodes.firstOrNull()
                if (barcode != null && workflowModel.isCameraLive) {
                    workflowModel.setWorkflowState(WorkflowState.DETECTED)
                    workflowModel.detectedBarcode.value = barcode
                }
            }
            .addOnFailureListener { e -> AppLogger.error(TAG, "Barcode detection failed: $e") }
            .addOnCompleteListener { busy = false }
    }

    private companion object {
        const val TAG = "BarcodeProcessor"
    }
}
