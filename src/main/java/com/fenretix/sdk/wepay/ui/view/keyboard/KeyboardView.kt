package com.fenretix.sdk.wepay.ui.view.keyboard

import a.a.a.a.b.Constants

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The pay dialog's keypad: digits 0–9 and a delete key, three keys a row. A digit reports its text
 * as `key` and the digit itself as `code` (the pay request joins the six codes with ";" and the
 * server compares them with the stored password); delete reports an empty code. When
 * `WalletPay.setIsRandomKeyboard(true)` was called (holder field `n`), the digits are shuffled.
 */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: KeyChangeListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#F2F2F2"))
        // The order 1–9 then 0 means that, unshuffled, the last row reads blank, 0, delete, as on
        // a phone pad.
        val digits = (1..9).map { it.toString() }.toMutableList().apply { add("0") }
        if (Constants.isRandomKeyboard) {
            digits.shuffle()
        }
        // the last row: an empty place, the tenth digit, delete
        val keys = digits.subList(0, 9) + listOf("", digits[9], DELETE)
        for (row in 0 until 4) {
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            for (col in 0 until 3) {
                // keys has 12 entries, and row*3+col runs 0–11; weight 1 on a zero width splits
                // each row into three equal keys.
                line.addView(keyView(keys[row * 3 + col]), LayoutParams(0, dp(52), 1f))
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun keyView(key: String): TextView {
        val view = TextView(context)
        view.text = key
        view.gravity = Gravity.CENTER
        view.textSize = 22f
        view.setTextColor(Color.parseColor("#333333"))
        // The blank place gets no background and no click, so it can never send an empty code.
        if (key.isNotEmpty()) {
            view.setBackgroundColor(Color.WHITE)
            view.setOnClickListener { v ->
                listener?.onKeyChange(v, key, if (key == DELETE) "" else key)
            }
        }
        return view
    }

    /**
     * Rounds to the nearest pixel: 52 at density 2.625 is 136.5, and adding 0.5 gives 137.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    fun setOnKeyChangeListener(listener: KeyChangeListener) {
        this.listener = listener
    }

    companion object {
        const val DELETE = "删除"
    }
}
