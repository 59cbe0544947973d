/*
 * Binds a fixed list of InfoRow items to inflated row views. RecyclerView asks onCreateViewHolder
 * for a holder for each visible slot, then onBindViewHolder fills it from rows by position and
 * sets its tap handler. The list is only read, and nothing tells the adapter when it changes.
 */
package com.evvivan.qrbarcodereader.qrgenerator.barcodedetection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvivan.qrbarcodereader.qrgenerator.R

/**
 * Shows the result sheet rows (icon, label, value); a tap on a row calls onRowClicked with it.
 */
class ResultAdapter(
    private val rows: List<InfoRow>,
    private val onRowClicked: (row: InfoRow) -> Unit
) : RecyclerView.Adapter<ResultAdapter.RowHolder>() {

    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row needs no
     * further lookups.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val label: TextView = view.findViewById(R.id.tvDataLabel)
        val value: TextView = view.findViewById(R.id.tvDataValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's own size parameters apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_result_row, parent, false)
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        holder.icon.setImageDrawable(row.icon)
        holder.label.text = row.label
        holder.value.text = row.value
        // The listener is set again on every bind and captures this position's row, so a recycled
        // view always reports the row it currently shows.
        holder.itemView.setOnClickListener { onRowClicked(row) }
    }

    override fun getItemCount(): Int = rows.size
}
