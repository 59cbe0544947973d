/*
 * Shows the saved scan history as a list and lets the user select entries to delete, annotate,
 * print, export or share. Tapping an entry re-reads its stored image and passes a freshly detected
 * barcode to the host activity. onActivityCreated opens the database adapter, fills listBarcode
 * sorted favorites-first and then newest-first, and wires up the list, long-press selection and
 * the speed-dial export menu. listBarcode is the same object the BarcodeAdapter holds, so any
 * change to it shows only after notifyDataSetChanged. A long press starts an ActionMode with this
 * fragment as its callback, and selectedIds holds the chosen raw values until onDestroyActionMode
 * resets it.
 */
package com.evvivan.qrbarcodereader.qrgenerator

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import unnamed.AppLogger
import unnamed.BarcodeDbAdapter
import unnamed.BarcodeRecord
import unnamed.AppConstants.DatePatterns
import unnamed.QrShareHelper
import unnamed.RecyclerItemClickListener

/**
 * Acts as its own ActionMode.Callback, so the contextual-menu callbacks below work on this
 * fragment's selection fields.
 */
class HistoryFragment :
    Fragment(),
    ActionMode.Callback {
    // Breaks ties of the wrapped comparator by newest creation time first
    class ThenByDateComparator<T>(
        private val comparator: Comparator<T>
    ) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val c = comparator.compare(o1, o2)
            // Casts both items to BarcodeRecord, so this comparator only works on lists of
            // BarcodeRecord. Arguments are swapped for the newest-first tie-break: among equal
            // items, time 200 sorts before time 100.
            return if (c != 0) c else (o2 as BarcodeRecord).time.compareTo((o1 as BarcodeRecord).time)
        }
    }

    // Favorites come before non-favorites
    class FavoriteFirstComparator<T> : Comparator<T> {
        /**
         * Booleans order false before true, so comparing o2 to o1 puts true first: a favorite o1
         * against a non-favorite o2 gives false.compareTo(true), which is -1.
         */
        override fun compare(o1: T, o2: T): Int {
            return (o2 as BarcodeRecord).isFavorite.compareTo((o1 as BarcodeRecord).isFavorite)
        }
    }

    /**
     * Created and opened in onActivityCreated and closed in onDestroyView; as a lateinit, reading
     * it before onActivityCreated throws.
     */
    lateinit var db: BarcodeDbAdapter
    lateinit var adapter: BarcodeAdapter
    /**
     * The adapter holds this very list object, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    lateinit var listBarcode: ArrayList<BarcodeRecord>

    /**
     * Non-null while the contextual bar is shown; onDestroyActionMode sets it back to null.
     */
    var actionMode: ActionMode? = null
    /**
     * True from the first long press until the action mode ends; while it is true, row taps toggle
     * selection instead of re-reading the barcode.
     */
    private var selectionMode: Boolean = false
    /**
     * Holds raw values, not positions. It is first created on a long press, so toggleSelection and
     * the action items rely on a long press having happened. Rows that share a raw value count as
     * one selection.
     */
    private lateinit var selectedIds: MutableList<String>
    /**
     * Set in onAttach and cleared in onDetach; used only to pass detected barcodes to the host.
     */
    private var listener: HistoryListener? = null

    /**
     * Maps the stored type code to a row icon. Codes 3 and 5 share one icon, and any unlisted
     * code, such as 0 or 12, falls back to the generic barcode icon.
     */
    fun iconForType(type: Int): Int {
        return when (type) {
            1 -> R.drawable.ic_format_contact
            2 -> R.drawable.ic_format_email
            3, 5 -> R.drawable.ic_format_product
            4 -> R.drawable.ic_format_phone
            6 -> R.drawable.ic_format_sms
            7 -> R.drawable.ic_menu_txt
            8 -> R.drawable.ic_format_url
            9 -> R.drawable.ic_format_wifi
            10 -> R.drawable.ic_format_location
            11 -> R.drawable.ic_format_event
            else -> R.drawable.ic_barcode
        }
    }

    /**
     * Returns null when there are no image bytes; BitmapFactory also returns null for bytes it
     * cannot decode, which is why the caller checks the result.
     */
    fun decodeBitmap(bytes: ByteArray?): Bitmap? {
        if (bytes == null)
            return null
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Throws a RuntimeException when the host does not implement HistoryListener, so listener is
     * non-null for the whole attached period.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HistoryListener) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement OnScanFragmentInteractionListener")
        }
    }

    private fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }

    /**
     * The null-checked call drops the result when the fragment has already detached.
     */
    private fun notifyListener(barcode: FirebaseVisionBarcode) {
        listener?.onBarcodeDetected(barcode)
    }

    /**
     * Builds a new formatter on every call and renders the millisecond timestamp through a
     * Calendar, using the DatePatterns pattern and the default locale.
     */
    private fun formatDate(time: Long, format: String?): String {
        val dateFormat = SimpleDateFormat(DatePatterns.datePattern(), Locale.getDefault())
        val date = Calendar.getInstance()
        date.timeInMillis = time
        return dateFormat.format(date.time)
    }

    /**
     * Shows the empty-state layout and starts its animation when empty; otherwise hides it with
     * GONE so it takes no space. It uses requireView, so it needs a live view.
     */
    private fun updateEmptyView(empty: Boolean) {
        if (empty) {
            requireView().findViewById<LinearLayout>(ViewIds.emptyDataLayout).visibility =
                    View.VISIBLE
            requireView().findViewById<LottieAnimationView>(ViewIds.animate).playAnimation()
            return
        }
        requireView().findViewById<LinearLayout>(ViewIds.emptyDataLayout).visibility = View.GONE
    }

    /**
     * Flips the row's raw value in or out of the selection and shows the count as the action-mode
     * title. For example, selecting two rows gives the title "2", and deselecting both ends the
     * mode. Nothing happens when no action mode is active.
     */
    private fun toggleSelection(position: Int) {
        val bar = adapter.getBarcodeAt(position)
        if (bar != null && actionMode != null) {
            if (selectedIds.contains(bar.rawValue)) {
                selectedIds.remove(bar.rawValue)
            } else {
                // A row whose rawValue is null is never added, so it cannot become selected.
                bar.rawValue?.let { selectedIds.add(it) }
            }
            if (selectedIds.size > 0) {
                actionMode?.title = selectedIds.size.toString()
            } else {
                actionMode?.title = ""
                // Finishing runs onDestroyActionMode, which clears selectionMode and swaps in a
                // new empty selection.
                actionMode?.finish()
            }
            // Passes the same list object, so the adapter's copy follows later changes, and it
            // redraws every row to refresh the highlights.
            adapter.setSelectedIds(selectedIds)
        }
    }

    /**
     * Refills the list in place from the database, then sorts it. For favorites at times 100 and
     * 300 and a non-favorite at 200, the order becomes 300, 100, 200.
     */
    private fun loadBarcodes() {
        if (listBarcode.size > 0) {
            listBarcode.clear()
        }
        listBarcode.addAll(db.getBarcodes())
        listBarcode.sortWith(ThenByDateComparator(FavoriteFirstComparator()))
        adapter.notifyDataSetChanged()
    }

    /**
     * Re-reads the favorite flag from the database for each row with a matching raw value and
     * ignores a null raw. The list is not re-sorted, so the row keeps its position.
     */
    fun refreshFavorite(raw: String?) {
        if (raw == null)
            return
        for ((i, b) in listBarcode.withIndex()) {
            if (raw == b.rawValue) {
                listBarcode[i].isFavorite = db.isFavorite(raw)
                adapter.notifyDataSetChanged()
                AppLogger.log("HistoryFragment", "update bar.fav=" + b.isFavorite)
            }
        }
    }

    /**
     * Order matters here: the database, list and adapter must exist before loadBarcodes uses them,
     * and updateEmptyView must run after loading so it sees the real count.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        db = BarcodeDbAdapter(requireContext())
        db.open()
        listBarcode = ArrayList()
        requireView().findViewById<RecyclerView>(ViewIds.rvBarcode).setHasFixedSize(true)
        // Row-click handler. Outside selection mode it decodes the stored image and runs the ML
        // Kit barcode detector on it again, so the listener receives a FirebaseVisionBarcode
        // rather than the stored record.
        adapter = BarcodeAdapter(listBarcode) { barcode ->
            if (!selectionMode) {
                requireView().findViewById<ProgressBar>(ViewIds.loading).visibility = View.VISIBLE
                val detector = FirebaseVision.getInstance().visionBarcodeDetector
                //Detector quét hình ảnh -> trả về mảng các barcodes
                val bitmap = decodeBitmap(barcode.image)
                if (bitmap != null) {
                    val image = FirebaseVisionImage.fromBitmap(bitmap)
                    // Detection is asynchronous; the listeners below run when the returned Task
                    // completes.
                    val result = detector.detectInImage(image)
                    result.addOnSuccessListener(object : OnSuccessListener<List<FirebaseVisionBarcode>> {
                            override fun onSuccess(barcodes: List<FirebaseVisionBarcode>) {
                                // Only the first detected barcode is passed on. An empty result
                                // makes barcodes[0] throw, which lands in the catch and shows the
                                // ht1 error toast.
                                try {
                                    requireView().findViewById<ProgressBar>(ViewIds.loading).visibility =
                                            View.INVISIBLE
                                    notifyListener(barcodes[0])
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                    showToast(
                                        getString(R.string.txt_err) + "\nError code: ht1"
                                    )
                                }
                            }
                    })
                    // A detector failure hides the spinner and reports error code ht2.
                    result.addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            requireView().findViewById<ProgressBar>(ViewIds.loading).visibility =
                                    View.INVISIBLE
                            e.printStackTrace()
                            showToast(
                                getString(R.string.txt_err) + "\nError code: ht2"
                            )
                        }
                    })
                }
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvBarcode).adapter = this.adapter
        requireView().findViewById<RecyclerView>(ViewIds.rvBarcode)
            .addOnItemTouchListener(RecyclerItemClickListener(context,
                requireView().findViewById<RecyclerView>(ViewIds.rvBarcode),
                object : RecyclerItemClickListener.OnItemClickListener {
                    // The first long press turns on selection mode and starts the action mode;
                    // every long press, including that first one, also toggles the pressed row.
                    override fun onItemLongClick(view: View, position: Int) {
                        if (!selectionMode) {
                            // A fresh list at the start of each selection, so nothing from an
                            // earlier mode carries over.
                            selectedIds = ArrayList()
                            selectionMode = true
                            // actionMode stays null when the activity is null or the mode does not
                            // start, and toggleSelection then does nothing.
                            if (actionMode == null) {
                                actionMode =
                                        this@HistoryFragment.activity?.startActionMode(this@HistoryFragment)
                            }
                        }
                        toggleSelection(position)
                    }

                    // In selection mode the adapter's click handler returns early, so this toggle
                    // is the only effect of a tap.
                    override fun onItemClick(view: View, position: Int) {
                        if (selectionMode) {
                            toggleSelection(position)
                        }
                    }
                }))
        loadBarcodes()
        updateEmptyView(listBarcode.size == 0)
        // Adds the print, text-export and CSV-export items; their ids are matched in
        // onActionSelected below.
        requireView().findViewById<SpeedDialView>(ViewIds.fab)//khởi tạo menu fb
            .addActionItem(SpeedDialActionItem.Builder(
                R.id.fab_print,
                R.drawable.ic_print
            )
                .setLabel(getString(R.string.action_print))
                .setTheme(R.style.AppTheme_Fab)
                .create())//tạo menu item
        requireView().findViewById<SpeedDialView>(ViewIds.fab).addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_export_txt, R.drawable.ic_menu_txt)
                .setLabel(getString(R.string.action_export_txt)).setTheme(R.style.AppTheme_Fab)
                .create()
        )
        requireView().findViewById<SpeedDialView>(ViewIds.fab).addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_export_csv, R.drawable.ic_menu_csv).setLabel(
                getString(R.string.action_export_csv)
            ).setTheme(R.style.AppTheme_Fab).create()
        )
        requireView().findViewById<SpeedDialView>(ViewIds.fab)
            .setOnActionSelectedListener(object : SpeedDialView.OnActionSelectedListener {
                override fun onActionSelected(speedDialActionItem: SpeedDialActionItem): Boolean {
                    // With no rows, the menu closes and a toast explains why; nothing is printed
                    // or exported.
                    if (listBarcode.size == 0) {
                        showToast(
                            getString(
                                R.string.txt_empty_data_title
                            )
                        )
                        requireView().findViewById<SpeedDialView>(ViewIds.fab).close()
                        return false
                    }
                    // Each action closes the menu and then hands the whole list, not a selection,
                    // to QrShareHelper.
                    when (speedDialActionItem.id) {
                        R.id.fab_export_csv -> {
                            requireView().findViewById<SpeedDialView>(ViewIds.fab).close()
                            QrShareHelper.exportCsv(
                                activity, listBarcode
                            )
                        }
                        R.id.fab_export_txt -> {
                            requireView().findViewById<SpeedDialView>(ViewIds.fab).close()
                            QrShareHelper.exportText(
                                activity, listBarcode
                            )
                        }
                        R.id.fab_print -> {
                            requireView().findViewById<SpeedDialView>(ViewIds.fab).close()
                            QrShareHelper.printBarList(
                                activity, listBarcode
                            )
                        }
                    }
                    return false
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the views are found later through
        // requireView.
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

     /**
      * Negative-button handler that only dismisses the dialog.
      */
     class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Walks listBarcode in its sorted order and keeps rows whose raw value is selected. The output
     * follows display order rather than pick order, and every row sharing a selected raw value is
     * included.
     */
    private fun getSelectedBarcodes(): ArrayList<BarcodeRecord> {
        val selectedBarcodes = ArrayList<BarcodeRecord>()
        for (b in listBarcode) {
            if (selectedIds.contains(b.rawValue)) {
                selectedBarcodes.add(b)
            }
        }
        return selectedBarcodes
    }

    /**
     * Handles every contextual action on the rows found through selectedIds. It returns true for
     * each item, except when the note dialog is refused.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == R.id.action_delete) {
            MaterialAlertDialogBuilder(requireContext()).setMessage(
                getString(
                    R.string.dialog_txt_delete_confirm
                )
            ).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Works one selected raw value at a time; when the database reports no
                    // deletion, those rows stay in the list.
                    for (raw in selectedIds) {
                        if (db.deleteByRaw(raw)) {
                            // Every list entry with this raw goes, as every such row did.
                            listBarcode.removeAll { it.rawValue == raw }
                        }
                    }
                    adapter.notifyDataSetChanged()
                    updateEmptyView(listBarcode.size == 0)
                    // finish runs onDestroyActionMode, which replaces selectedIds, so it must come
                    // after the loop over the old selection.
                    actionMode?.finish()
                    dialog?.dismiss()
                }
            }).setNegativeButton(R.string.no, DismissClickListener()).show()
        } else if (id == R.id.action_note) {
            // The note dialog opens only while the activity is not finishing; otherwise false
            // reports the item as not handled.
            if (activity == null || !activity!!.isFinishing) {
                // Inflated with a null parent because the dialog supplies its own container.
                val view = layoutInflater.inflate(R.layout.dialog_input, null)
                val noteView = view.findViewById<TextInputEditText>(R.id.tvDataValue)
                val dlg = MaterialAlertDialogBuilder(requireActivity()).setMessage(
                    getString(
                        R.string.txt_note
                    )
                ).setView(view).setPositiveButton(
                    getString(R.string.ok), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            for (raw in selectedIds) {
                                // The in-memory note changes only when the database update
                                // succeeds, on every list entry with that raw.
                                if (db.updateNote(raw, noteView?.text.toString())) {
                                    for ((i, b) in listBarcode.withIndex()) {
                                        if (b.rawValue == raw) {
                                            listBarcode[i].note = noteView?.text.toString()
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged()
                            actionMode?.finish()
                            dialog?.dismiss()
                        }
                    }
                ).setNegativeButton(getString(R.string.cancel), null)
                // With exactly one raw value selected, the field starts with that row's current
                // note. With several selected, it starts empty and the entered text replaces every
                // one of their notes.
                if (selectedIds.size == 1) {
                    for (b in listBarcode) {
                        if (b.rawValue == selectedIds.first() && noteView != null) {
                            noteView.setText(b.note)
                        }
                    }
                }
                dlg.show()
            } else {
                return false
            }
        } else if (id == R.id.action_print) {
            // These actions use only the selected rows, unlike the speed-dial items, which use the
            // whole list.
            QrShareHelper.printBarList(activity, getSelectedBarcodes())
        } else if (id == R.id.action_export_csv) {
            QrShareHelper.exportCsv(activity, getSelectedBarcodes())

        } else if (id == R.id.action_export_text) {
            QrShareHelper.exportText(activity, getSelectedBarcodes())

        } else if (id == R.id.action_share_value_via) {
            val str = StringBuilder("")
            // Rows with a null displayValue are skipped. For displays "A" and "B", the shared text is
            // "- A\n- B\n".
            for (b in getSelectedBarcodes()) {
                val dis = b.displayValue
                if (dis != null) {
                    str.append("- $dis\n")
                }
            }
            // The shared text is empty when every selected row lacks a display value.
            QrShareHelper.shareText(activity, str.toString())

        }
        return true
    }

    /**
     * Inflates the contextual menu; returning true lets the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.action_mode_menu, menu)
        return true
    }


    /**
     * Pins print, delete and note to the bar and hides the speed dial, so the list-wide actions
     * are unavailable while rows are selected.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.findItem(R.id.action_print)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu?.findItem(R.id.action_delete)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu?.findItem(R.id.action_note)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        requireView().findViewById<SpeedDialView>(ViewIds.fab).visibility = View.GONE
        return true
    }

    /**
     * Runs however the mode ends: by the system close button, by deselecting the last row, after a
     * delete or note, or on pause. It restores normal tapping, clears the highlights and shows the
     * speed dial again.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        this.actionMode = null
        selectionMode = false
        selectedIds = ArrayList()
        adapter.setSelectedIds(ArrayList())
        requireView().findViewById<SpeedDialView>(ViewIds.fab).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Opened again in onActivityCreated when the view comes back.
        db.close()
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    /**
     * Ends any active selection on pause; onDestroyActionMode then resets the selection state.
     */
    override fun onPause() {
        super.onPause()
        actionMode?.finish()
    }

    /**
     * Implemented by the host activity, which receives the barcode freshly detected from a tapped
     * row's image.
     */
    interface HistoryListener  {
        fun onBarcodeDetected(barcode: FirebaseVisionBarcode)
    }

    /**
     * An inner class, so rows can use the fragment's db, iconForType and formatDate. It holds the
     * fragment's list by reference, so changes made by the fragment need a notifyDataSetChanged.
     */
    inner class BarcodeAdapter(
        private val barcodes: ArrayList<BarcodeRecord>,
        private val listener: (BarcodeRecord) -> Unit
    ) : RecyclerView.Adapter<BarcodeAdapter.BarcodeViewHolder>() {
        /**
         * Shadows the fragment's field of the same name inside the adapter; it changes only
         * through setSelectedIds.
         */
        private var selectedIds: List<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarcodeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_barcode_history, parent, false)
            return BarcodeViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: BarcodeViewHolder, position: Int) {
            val barcode = this.barcodes[position]
            viewHolder.bind(barcode, position, this.listener)
        }

        override fun getItemCount(): Int {
            return this.barcodes.size
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        fun getBarcodeAt(pos: Int): BarcodeRecord {
            return barcodes[pos]
        }

        /**
         * Redraws every row, because any row's highlight may have changed.
         */
        fun setSelectedIds(ids: List<String>) {
            this.selectedIds = ids
            notifyDataSetChanged()
        }

        /**
         * Captures the record at bind time, so a recycled view reports the record it was most
         * recently bound to.
         */
        private inner class BarcodeClickListener(
            private val listener: (BarcodeRecord) -> Unit,
            private val barcode: BarcodeRecord
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                listener(barcode)
            }
        }

        inner class BarcodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val context: Context = itemView.context

            /**
             * Sets the background, icon, text, favorite state and note visibility on every bind,
             * so a recycled row never shows values from a previous record.
             */
            fun bind(barcode: BarcodeRecord, index: Int, listener: (BarcodeRecord) -> Unit) {
                itemView.setOnClickListener(BarcodeClickListener(listener, barcode))
                // The highlight matches by raw value, so all rows with the same raw value
                // highlight together.
                if (selectedIds.contains(barcode.rawValue)) {
                    itemView.background = ColorDrawable(
                        ContextCompat.getColor(
                            context,
                            R.color.colorItemSelected
                        )
                    )
                } else {
                    itemView.background = ColorDrawable(
                        ContextCompat.getColor(
                            context,
                            R.color.transparent
                        )
                    )
                }
                itemView.findViewById<ImageView>(ViewIds.ivIcon).setImageResource(iconForType(barcode.type))
                itemView.findViewById<TextView>(ViewIds.tvName).text = barcode.displayValue
                    itemView.findViewById<TextView>(ViewIds.tvDateTime).text =
                        formatDate(barcode.time, null)
                        itemView.findViewById<Button>(ViewIds.btnFav).isSelected =
                    barcode.isFavorite
                itemView.findViewById<Button>(ViewIds.btnFav).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The button state is flipped first, and that new state is what gets
                            // stored and kept on the list entry. The sort order is left unchanged
                            // here.
                            v.isSelected = !v.isSelected
                            barcode.isFavorite = v.isSelected
                            db.updateFavorite(v.isSelected, barcode.rawValue)
                        }
                    }
                )

                // An empty note hides the view with INVISIBLE, which keeps its space, so rows with
                // and without notes keep the same layout.
                if (barcode.note.isNotEmpty()) {
                    itemView.findViewById<TextView>(ViewIds.tvNote).text = barcode.note
                    itemView.findViewById<TextView>(ViewIds.tvNote).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvNote).visibility = View.INVISIBLE
                }
            }
        }
    }
}
