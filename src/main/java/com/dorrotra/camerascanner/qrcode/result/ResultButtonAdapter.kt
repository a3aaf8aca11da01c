/*
 * Shows a list of ResultButton entries in a RecyclerView, one inflated row per button. Each bound
 * row gets the button's icon and name, and a click on the row's container is passed to the
 * optional listener together with that row's position. The list is kept as given, so the adapter
 * reflects whatever the caller puts in it once notified.
 */
package com.dorrotra.camerascanner.qrcode.result

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dorrotra.camerascanner.R

class ResultButtonAdapter(private val context: Context, private val buttons: MutableList<ResultButton>, val listener: OnResultButtonClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = buttons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the layout params of the item XML root are not
        // resolved against the RecyclerView.
        return ResultButtonHolder(View.inflate(context, R.layout.item_scan_result_button, null))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val button = buttons[position]
        if (holder is ResultButtonHolder) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_button_icon).setImageResource(button.icon)

            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_button_text).let {
                it.text = button.name
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.ll_button).apply {
                this.setOnClickListener {
                    // The position is captured at bind time, and with no listener the click does
                    // nothing.
                    listener?.onButtonClick(button, position)
                }
            }
        }

    }

    inner class ResultButtonHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnResultButtonClickListener {
        fun onButtonClick(button: ResultButton, position: Int)
    }
}
