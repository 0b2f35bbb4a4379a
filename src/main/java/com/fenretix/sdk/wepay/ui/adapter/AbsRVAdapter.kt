package com.fenretix.sdk.wepay.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the card lists: holds the context, a mutable copy of the rows, the inflater, and the
 * item long-click listener, which the base binding hooks to each row.
 */
abstract class AbsRVAdapter<T, VH : RecyclerView.ViewHolder>(context: Context, data: List<T>) :
    RecyclerView.Adapter<VH>() {

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int): Boolean
    }

    val mContext: Context = context
    /**
     * Copied, so later changes to the caller's list do not show until data is replaced.
     */
    var data: MutableList<T> = ArrayList(data)
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var onItemLongClickListener: OnItemLongClickListener? = null

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val listener = onItemLongClickListener
        holder.itemView.setOnLongClickListener(
            if (listener == null) null else View.OnLongClickListener { v -> listener.onItemLongClick(v, position) }
        )
    }
}
