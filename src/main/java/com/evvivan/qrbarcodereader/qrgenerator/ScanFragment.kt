/*
 * Runs the barcode camera screen and drives it from WorkflowModel's LiveData. The state observer
 * starts or freezes the preview and updates the prompt chip, and each detected barcode triggers a
 * vibration and is forwarded to the host through OnBarcodeListener. The calls come in a set order:
 * onAttach requires the host to implement both listener interfaces, and onActivityCreated sets up
 * the preferences, database, camera source and observers. After that, onResume installs a
 * BarcodeProcessor and sets DETECTING, which starts the preview, and onPause stops it. When
 * settings return, a changed theme or picture size makes the fragment recreate the host activity.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.chip.Chip
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.evvivan.qrbarcodereader.qrgenerator.barcodedetection.BarcodeProcessor
import com.evvivan.qrbarcodereader.qrgenerator.camera.CameraSource
import com.evvivan.qrbarcodereader.qrgenerator.camera.CameraSourcePreview
import com.evvivan.qrbarcodereader.qrgenerator.camera.GraphicOverlay
import com.evvivan.qrbarcodereader.qrgenerator.camera.WorkflowModel
import com.evvivan.qrbarcodereader.qrgenerator.settings.SettingsActivity
import java.io.IOException
import unnamed.AppLogger
import unnamed.BarcodeDbAdapter

class ScanFragment : Fragment() {

    interface OnBarcodeListener {
        fun onBarcodeScanned(barcode: FirebaseVisionBarcode?)
    }

    interface OnScanResetListener {
        fun onScanReset()
    }

    /**
     * Set to the host in onAttach and cleared in onDetach, so callbacks after detaching are
     * dropped by the safe call.
     */
    private var barcodeListener: OnBarcodeListener? = null
    private lateinit var promptChipAnimator: AnimatorSet

    private var scanResetListener: OnScanResetListener? = null
    private var cameraSource: CameraSource? = null
    lateinit var workflowModel: WorkflowModel
    /**
     * The last state the observer acted on, so a repeated emission of the same state is ignored.
     * onPause and onResume reset it to NOT_STARTED so that the next DETECTING is handled again.
     */
    private var cameraState: WorkflowModel.WorkflowState? = null

    // SHARED PREFERENCES
    lateinit var prefs: SharedPreferences

    // DATABASE
    lateinit var db: BarcodeDbAdapter


    private val TAG: String = "ScanFragment"
    private var vibrator: Vibrator? = null

    // These variables are for keeping track of the user's preferences for themes and picture size
    private var themePref: String? = "default"
    private var pictureSizePref: String? = ""

    /**
     * The button's selected state tracks the flash: unselected switches to torch, and selected
     * switches to off.
     */
    private fun toggleTorch(view: View) {
        try {
            val mode: String
            if (view.isSelected) {
                view.isSelected = false
                mode = Camera.Parameters.FLASH_MODE_OFF
            } else {
                view.isSelected = true
                mode = Camera.Parameters.FLASH_MODE_TORCH
            }
            cameraSource?.setFlashMode(mode)

        } catch (e: Exception) {
            // The flash kept its mode, so the button goes back to showing it.
            view.isSelected = !view.isSelected
        }
    }

    private fun onBarcodeFound(barcode: FirebaseVisionBarcode?) {
        barcodeListener?.onBarcodeScanned(barcode)
    }

    private fun openSettings(view: View) {
        // Request code 10002 is the one onActivityResult checks to detect a return from settings.
        startActivityForResult(Intent(context, SettingsActivity::class.java), 10002)
    }

    private fun vibrateIfEnabled() {
        // Vibration is on unless the preference is explicitly false; the pulse lasts 200 ms,
        // through VibrationEffect on API 26+ and the long overload on older versions.
        val vibrationEnabled = prefs.getBoolean(getString(R.string.pref_key_vibrate), true)
        if (!vibrationEnabled) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(200)
        }
    }

    private fun notifyScanReset() {
        scanResetListener?.onScanReset()
    }

    /**
     * Recreate the host activity after a short delay so the camera picks up the changed settings
     */
    private fun recreateActivity() {
        // Posting with a 1 ms delay runs recreate in a later message on this thread's looper,
        // after the current callback has returned.
        Handler().postDelayed({ activity?.recreate() }, 1)
    }

    private fun observeWorkflow() {
        // The model is scoped to this fragment, so it survives configuration changes and keeps
        // isCameraLive across them.
        workflowModel = ViewModelProviders.of(this).get(WorkflowModel::class.java)

        // Update the camera UI in response to the workflow state
        workflowModel.workflowState.observe(this,
            Observer<WorkflowModel.WorkflowState> { workflowState ->
                if (workflowState == null || workflowState == cameraState) {
                    return@Observer
                }
                cameraState = workflowState
                val promptChip = requireView().findViewById<Chip>(R.id.promptChip)
                // Read before the when changes the chip, so the entry animation plays only when
                // the chip goes from gone to visible.
                val wasPromptChipGone = promptChip.visibility == View.GONE

                when (workflowState) {
                    WorkflowModel.WorkflowState.DETECTING -> {
                        promptChip.visibility = View.VISIBLE
                        promptChip.setText(R.string.prompt_point_at_a_barcode)
                        startCameraPreview()
                    }
                    WorkflowModel.WorkflowState.CONFIRMING -> {
                        promptChip.visibility = View.VISIBLE
                        promptChip.setText(R.string.prompt_move_camera_closer)
                        startCameraPreview()
                    }
                    WorkflowModel.WorkflowState.SEARCHING -> {
                        promptChip.visibility = View.VISIBLE
                        promptChip.setText(R.string.prompt_searching)
                        stopCameraPreview()
                    }
                    // Once a result is detected or a search is done, the chip hides and the
                    // preview freezes until a later state restarts it.
                    WorkflowModel.WorkflowState.DETECTED, WorkflowModel.WorkflowState.SEARCHED -> {
                        promptChip.visibility = View.GONE
                        stopCameraPreview()
                    }

                    else -> promptChip.visibility = View.GONE
                }

                val shouldPlayPromptChipEnteringAnimation =
                    wasPromptChipGone && promptChip.visibility == View.VISIBLE
                // The isRunning check keeps a second transition from restarting an animation that
                // is still playing.
                if (shouldPlayPromptChipEnteringAnimation && !promptChipAnimator.isRunning) {
                    promptChipAnimator.start()
                }
            })

        // Each emitted barcode vibrates first and is then handed to the host listener.
        workflowModel.detectedBarcode.observe(this,
            Observer { barcode ->
                vibrateIfEnabled()
                onBarcodeFound(barcode)
            })
    }

    private fun startCameraPreview() {
        // Returns early when there is no camera source, either before setup, after onDestroy, or
        // after an earlier start failure nulled it.
        val cameraSource = this.cameraSource ?: return
        if (!workflowModel.isCameraLive) {
            try {
                // The model is marked live before the start attempt. On an IOException the source
                // is released and nulled, so later calls to this method return at the first line.
                workflowModel.markCameraLive()
                val preview = requireView().findViewById<CameraSourcePreview>(R.id.preview)
                preview.start(cameraSource)
            } catch (e: IOException) {
                AppLogger.error(MainActivity.TAG, "Failed to start camera preview!:\n$e")
                cameraSource.release()
                this.cameraSource = null
            }
        }
    }

    private fun stopCameraPreview() {
        // Does nothing unless the model says the camera is live, so repeated stop calls are
        // harmless.
        if (workflowModel.isCameraLive) {
            workflowModel.markCameraFrozen()
            val flashButton = requireView().findViewById<Button>(R.id.btnFlash)
            // Clears the flash button's selected state so the button does not stay showing the
            // torch as on after the preview stops.
            flashButton.isSelected = false
            val preview = requireView().findViewById<CameraSourcePreview>(R.id.preview)
            preview.stop();
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Keeps the theme and picture-size values so onActivityResult can tell whether settings
        // changed them.
        themePref = prefs.getString("themePref", "default")
        pictureSizePref = prefs.getString(getString(R.string.pref_key_rear_camera_picture_size), "")

        // Prepare database for use
        db = BarcodeDbAdapter(requireContext())
        // Opened here and closed in onDestroyView, so the two calls stay paired for each view.
        db.open()

        promptChipAnimator = (AnimatorInflater.loadAnimator(
            context,
            R.animator.bottom_prompt_chip_enter
        ) as AnimatorSet).apply {
            setTarget(requireView().findViewById(R.id.promptChip))
        }

        val graphicOverlay = requireView().findViewById<GraphicOverlay>(R.id.graphicOverlay)
        // The camera source is created with each new view and released only in onDestroy.
        cameraSource = CameraSource(graphicOverlay)

        observeWorkflow()

        requireView().findViewById<Button>(R.id.btnFlash).run {
            setOnClickListener {
                toggleTorch(requireView().findViewById<Button>(R.id.btnFlash))
            }
        }
        requireView().findViewById<Button>(R.id.btnSettings).run {
            setOnClickListener {
                openSettings(requireView().findViewById<Button>(R.id.btnSettings))
            }
        }
        requireView().findViewById<Button>(R.id.btnOpenImage).run {
            setOnClickListener {
                // The open-image button does nothing here except tell the host to reset the scan.
                notifyScanReset()
            }
        }


        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug(TAG, "activity request code: $requestCode")

        // Settings may have changed
        if (requestCode == 10002) {

            // Ensures at most one recreate per return: a theme change skips the picture-size
            // check. For example, if both the theme and the size changed, only the theme branch
            // calls recreateActivity.
            var requireRecreation = false

            // Check if themes were changed.
            val newThemePref = prefs.getString("themePref", "default")
            // A null value from prefs is treated as no change.
            if (newThemePref != null && newThemePref != themePref) {
                themePref = newThemePref
                recreateActivity()
                requireRecreation = true
            }

            // Check if picture size was changed
            if (!requireRecreation) {
                val newPictureSizePref = prefs.getString(
                    getString(R.string.pref_key_rear_camera_picture_size),
                    ""
                )
                if (newPictureSizePref != null && newPictureSizePref != pictureSizePref) {
                    pictureSizePref = newPictureSizePref
                    recreateActivity()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement both interfaces, or attaching throws. The error message is the
        // same for either missing interface.
        if (context is OnBarcodeListener) {
            barcodeListener = context;
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnScanFragmentInteractionListener"
            )
        }

        if (context is OnScanResetListener) {
            scanResetListener = context;
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnScanFragmentInteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in onDestroyView, which matches creating it in
        // onActivityCreated after the view exists.
        cameraSource?.release()
        cameraSource = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Opened again in onActivityCreated when the view comes back.
        db.close()
    }

    override fun onDetach() {
        super.onDetach()
        barcodeListener = null
        scanResetListener = null

    }

    override fun onPause() {
        super.onPause()
        // Resetting the state means the DETECTING set in onResume counts as new even if it equals
        // the state before the pause.
        cameraState = WorkflowModel.WorkflowState.NOT_STARTED
        stopCameraPreview()
        AppLogger.debug(TAG, "onPause()")
    }

    override fun onResume() {
        super.onResume()
        // While the host's bottom sheet is showing, the camera is not restarted, so a displayed
        // result stays frozen.
        if (!(activity as MainActivity).isBottomSheetShowing()) {
            // Marking the camera frozen lets startCameraPreview pass its isCameraLive check when
            // DETECTING arrives.
            workflowModel.markCameraFrozen()
            cameraState = WorkflowModel.WorkflowState.NOT_STARTED
            cameraSource?.let {
                val graphicOverlay = requireView().findViewById<GraphicOverlay>(R.id.graphicOverlay)
                // A fresh BarcodeProcessor bound to the current overlay and model is installed on
                // every resume.
                it.setFrameProcessor(
                    BarcodeProcessor(
                        graphicOverlay,
                        workflowModel
                    )
                )
            }
            // Setting DETECTING triggers the state observer, which shows the prompt and calls
            // startCameraPreview.
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
        }
        AppLogger.debug(TAG, "onResume()")
    }
}
