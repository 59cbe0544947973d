/*
 * Shows a generated barcode full screen in a dialog and lets the user close it, print it or export
 * it as a PNG to share. A caller passes the raw value, type and format in the arguments bundle
 * through showBarcodeDialog. onCreateView reads them back, sizes the image from the smaller screen
 * dimension, renders it once into the ImageView and wires the buttons. Print and export both read
 * the bitmap back out of that ImageView rather than rendering again, and both name their output
 * with buildFileName. Rendering errors are only printed, while print and export errors are
 * reported by toast.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.DialogInterface

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.print.PrintHelper

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import unnamed.AppLogger
import unnamed.BarcodeException
import unnamed.BarcodeFormatLabels
import unnamed.BarcodeRenderer
import unnamed.BarcodeTypeLabels
import unnamed.QrShareHelper

class ViewQRCodeFragment : DialogFragment() {

    //region view binding

    /**
     * Cache of view references
     */
    private var viewCache: HashMap<*, *>? = null

    /**
     * Clears the view cache
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    //endregion

    
    //region fragment creation

    fun showBarcodeDialog(fragmentManager: FragmentManager,
                          barcodeRawValue: String, barcodeType: Int, barcodeFormat: Int) {
        // Builds a fresh instance rather than showing this one; the values travel in the arguments
        // bundle under the same keys onCreateView reads, so they survive the system recreating the
        // fragment.
        val dialog = ViewQRCodeFragment()
        val args = Bundle()
        args.putString("arg_barcode_raw_value", barcodeRawValue)
        args.putInt("arg_barcode_type", barcodeType)
        args.putInt("arg_barcode_format", barcodeFormat)
        dialog.arguments = args
        dialog.show(fragmentManager, "ViewQRCodeFragment")
    }

    //endregion

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_view_qrcode, container, false)
        // Defaults used when no arguments were passed; rawValue then stays empty and is still
        // handed to the renderer.
        var barcodeFormat = 256
        var barcodeType = 7
        var rawValue = ""

        // Only the raw-value key is checked; format and type are then read with getInt, which
        // yields 0 for a missing key.
        if (arguments != null && arguments!!.containsKey("arg_barcode_raw_value")) {
            rawValue = arguments!!.getString("arg_barcode_raw_value").orEmpty()
            barcodeFormat = arguments!!.getInt("arg_barcode_format")
            barcodeType = arguments!!.getInt("arg_barcode_type")
        } else {
            AppLogger.log("ViewQRCodeFragment", "No value")
        }
        val tvRawValue = rootView.findViewById<TextView>(R.id.tvRawValue)
        val tvFormat = rootView.findViewById<TextView>(R.id.tvFormat)
        val tvTitle = rootView.findViewById<TextView>(R.id.tvTitle)
        val ivBarcode = rootView.findViewById<ImageView>(R.id.ivBarcode)
        val btnClose = rootView.findViewById<Button>(R.id.btnClose)
        val btnPrint = rootView.findViewById<Button>(R.id.btnPrint)
        val btnPNGExport = rootView.findViewById<Button>(R.id.btnPNGExport)

        tvTitle.text = BarcodeFormatLabels.label(barcodeFormat)

        // Starts from the image view's current width, which is replaced by the smaller of the
        // screen's width and height whenever display metrics are available, so the barcode fits
        // either orientation; a 1080×1920 screen gives 1080.
        var viewOuterSize = ivBarcode.width
        val dm = context?.resources?.displayMetrics
        val width = dm?.widthPixels
        val height = dm?.heightPixels
        if (width != null && height != null) {
            if (width < height) {
                viewOuterSize = width
            } else {
                viewOuterSize = height
            }
        }
        // Formats 16 and 256 keep the full size, all others are scaled to 9/32 of it
        val viewInnerSize = if (barcodeFormat != 16 && barcodeFormat != 256)
            viewOuterSize * 9 / 32
        else
            viewOuterSize
        // The renderer gets the format label with spaces turned into underscores, plus the whole
        // arguments bundle, or an empty one when none was set.
        val barcodeRendered = BarcodeRenderer(rawValue, arguments ?: Bundle(), barcodeType,
                BarcodeFormatLabels.label(barcodeFormat).replace(" ", "_"), viewOuterSize, viewInnerSize)
        // A rendering failure only prints the stack trace; the dialog still opens with its buttons
        // wired.
        try {
            ivBarcode.setImageBitmap(barcodeRendered.render())
        } catch (e: BarcodeException) {
            e.printStackTrace()
        }
        btnClose.setOnClickListener { dismiss() }

        btnPNGExport.setOnClickListener{
            try {
                // The exported bitmap is whatever the ImageView currently holds; any exception,
                // including the cast when its drawable is not a BitmapDrawable, is shown as a
                // toast.
                saveAndShareBitmap(buildFileName(barcodeType, barcodeFormat), (ivBarcode.drawable as BitmapDrawable).bitmap)
            }catch (e: Exception) {
                showToast(e.localizedMessage)
            }

        }

        btnPrint.setOnClickListener{
            try {
                // Printing needs an activity; when the fragment is detached, activity is null and
                // the click does nothing.
                activity?.let{
                    val printHelper = PrintHelper(it)
                    // SCALE_MODE_FIT scales the whole bitmap onto the page without cropping; the
                    // generated file name doubles as the print job name.
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT)

                    printHelper.printBitmap(buildFileName(barcodeType, barcodeFormat),
                            ((ivBarcode.drawable as BitmapDrawable).bitmap))
                }
            }catch (e: Exception) {
                showToast(e.localizedMessage)
            }
        }

        // Format 256 shows the renderer's display text in tvRawValue; every other format shows the
        // raw value in tvFormat instead, and the other view keeps what the layout gave it.
        if (barcodeFormat == 256)
            tvRawValue.text = barcodeRendered.displayText()
        else
            tvFormat.text = rawValue

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        val dialog = this.dialog
        if (dialog != null) {
            // The back key closes through dismiss() and is consumed; other keys fall through to the
            // default handling.
            dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    return@OnKeyListener true
                }
                false
            })
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Runs after super.onStart has shown the dialog, so the full-screen size is
                // applied to the visible window on every start.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    //endregion

    //region private methods
    private fun buildFileName(barcodeType: Int, barcodeFormat: Int): String {
        // Produces typeLabel_formatLabel_timestamp, with spaces in the format label replaced by
        // underscores and the timestamp written as yyyy_MM_dd_HH_mm_ss.
        var fileName: String
        val cal = Calendar.getInstance()
        // Locale.US keeps the digits and separators the same on every device locale.
        val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US)
        try {
            fileName = BarcodeTypeLabels.label(barcodeType)
            val format = BarcodeFormatLabels.label(barcodeFormat).replace(" ", "_")
            fileName += "_" + format
            fileName += "_" + sdf.format(cal.time)
        } catch (ex: Exception) {
            fileName = BarcodeTypeLabels.label(barcodeType)
            val format = BarcodeFormatLabels.label(barcodeFormat).replace(" ", "_")
            fileName += "_" + format
        }

        return fileName
    }

    private fun showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        val ctx = this.context
        if(ctx == null) return
        // Appending an empty string turns a null message into the text "null", so a toast is still
        // shown.
        Toast.makeText(ctx, message + "", duration).show()
    }

    private fun saveAndShareBitmap(fileName: String, bitmap: Bitmap?) {
        // Returns silently when detached, with no context, or when there is no bitmap.
        if(this.context == null) return
        if(bitmap == null) return
        try {
            // Every export writes the same file in the cache directory and overwrites the previous
            // one; only fileName changes, and it goes to the share helper along with this path.
            val path = this.context!!.cacheDir.absolutePath + "/qr_barcode.png"
            val file =  File(path)
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)

                // The stream is flushed and closed (by use, also when writing fails) before
                // sharing so the receiving app reads a complete file.
                out.flush()
            }

            // Shares the file with a generic image MIME type; failures here or while writing are
            // shown as a toast and printed.
            QrShareHelper.shareFile(this.context, fileName, path, "image/*")
        }catch (ex: Exception) {
            showToast(ex.localizedMessage)
            ex.printStackTrace()
                
        }
    }

    //endregion
}
