package com.evvivan.qrbarcodereader.qrgenerator.camera

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

/** The live scan's state, shared by ScanFragment, its frame processor and MainActivity. */
class WorkflowModel : ViewModel() {

    enum class WorkflowState {
        NOT_STARTED,
        DETECTING,
        CONFIRMING,
        SEARCHING,
        DETECTED,
        SEARCHED
    }

    val workflowState = MutableLiveData<WorkflowState>()
    val detectedBarcode = MutableLiveData<FirebaseVisionBarcode>()

    /** True from the preview's start until it is stopped; frames are read only while live. */
    var isCameraLive = false
        private set

    fun markCameraLive() {
        isCameraLive = true
    }

    fun markCameraFrozen() {
        isCameraLive = false
    }

    fun setWorkflowState(workflowState: WorkflowState) {
        this.workflowState.value = workflowState
    }
}
