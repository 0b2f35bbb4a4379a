/*
 * Shows trade records in a RecyclerView and pages through them: page 1 is requested when the view
 * is created, and the next page when the list reaches its bottom while load-more is open and no
 * load is running. The subclass's load fetches a page, setData appends it, and finishComplete
 * clears the loading flag.
 */
package com.welmebex.wepay.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmebex.wepay.R
import com.welmebex.wepay.net.bean.ResponseBean
import java.text.DecimalFormat

/**
 * A paged list of trade records: loads page 1 when shown, the next page when scrolled to the end
 * while load-more is open.
 */
abstract class RecordListFragment : Fragment() {
    private val records = ArrayList<ResponseBean.Record>()
    private var pageIndex = 1
    private var openLoadMore = true
    /**
     * Blocks repeated requests, since onScrolled fires many times while the list sits at its end.
     */
    private var loading = false
    private lateinit var list: RecyclerView

    /** Asks the fragment's ViewModel for one page. */
    abstract fun load(pageIndex: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet_records, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.records)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = Adapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom, and also when the list is too
                // short to scroll at all.
                if (openLoadMore && !loading && !recyclerView.canScrollVertically(1)) loadPage(pageIndex + 1)
            }
        })
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        loading = true
        // Stored before the load so the next scroll asks for the following page, e.g. page 3 after
        // page 2.
        pageIndex = page
        load(page)
    }

    /** Appends one page. */
    fun setData(page: List<*>) {
        // Must be called after onViewCreated, since list is set there; e.g. 20 shown and 10 new
        // records notify positions 20 to 29.
        val start = records.size
        // Each item is cast, so anything but a Record throws ClassCastException.
        page.forEach { records.add(it as ResponseBean.Record) }
        list.adapter?.notifyItemRangeInserted(start, page.size)
    }

    fun setOpenLoadMore(open: Boolean) {
        openLoadMore = open
    }

    /** Ends the refresh or load in progress. */
    fun finishComplete() {
        // Until this is called, no further page is requested.
        loading = false
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_record, parent, false)) {}

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val r = records[position]
            // DECREASE shows a minus in dark gray; any other direction, null included, shows a
            // plus in orange.
            val out = r.direction == "DECREASE"
            // Amounts are in fen: "1050" shows as "10.50", and a missing or non-numeric amount as
            // "0.00".
            val yuan = DecimalFormat("0.00").format((r.amount?.toBigDecimalOrNull() ?: 0.toBigDecimal()).movePointLeft(2))
            holder.itemView.findViewById<TextView>(R.id.trade_type).text = r.tradeType
            holder.itemView.findViewById<TextView>(R.id.trade_time).text = r.tradeTime
            holder.itemView.findViewById<TextView>(R.id.trade_amount).apply {
                text = (if (out) "-" else "+") + yuan
                setTextColor(if (out) Color.parseColor("#333333") else Color.parseColor("#E8541E"))
            }
        }
    }
}
