/*
 * A centred grey text view that shows a default message unless the layout gives it text.
 */
package com.fenretix.sdk.wepay.ui.view.empty

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.fenretix.sdk.wepay.R

/** Shown in place of a list that has nothing in it. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        // The super constructor has already applied any text set in the layout by the time init
        // runs. So only an unset text is replaced by the default.
        if (text.isNullOrEmpty()) {
            setText(R.string.sdk_empty)
        }
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#999999"))
    }
}
