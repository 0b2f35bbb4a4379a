package com.fenretix.sdk.wepay.ui.view.keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

/**
 * Six boxes, a dot in each filled one. Holds at most six digits; when the sixth is entered the
 * complete entry goes to the listener set with [setOnPasswordCompleteListener].
 */
class PasswordEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnPasswordCompleteListener {
        fun onPasswordComplete(view: View, password: String)
    }

    private var completeListener: OnPasswordCompleteListener? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#CCCCCC")
        strokeWidth = 2f
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // LengthFilter stops input at six, so completion fires each time the text reaches exactly
        // six.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        isCursorVisible = false
        setBackgroundColor(Color.WHITE)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == LENGTH) {
                    val password = s.toString()
                    // Posted, so that it runs after the other watchers of this change: a listener
                    // that empties the boxes is not then overwritten by a two-way binding.
                    post { completeListener?.onPasswordComplete(this@PasswordEditText, password) }
                }
            }
        })
    }

    fun setOnPasswordCompleteListener(listener: OnPasswordCompleteListener?) {
        completeListener = listener
    }

    /**
     * super.onDraw is not called, so the typed digits themselves are never drawn, only boxes and
     * dots.
     */
    override fun onDraw(canvas: Canvas) {
        // The width is split into six equal boxes: 300 px gives boxes 50 wide, with dots of radius
        // 6.25.
        val box = width.toFloat() / LENGTH
        val length = text?.length ?: 0
        for (i in 0 until LENGTH) {
            // Inset by 1, so the 2 px stroke, centred on the edge, stays inside the view.
            canvas.drawRect(i * box + 1, 1f, (i + 1) * box - 1, height - 1f, boxPaint)
            if (i < length) {
                canvas.drawCircle(i * box + box / 2, height / 2f, box / 8, dotPaint)
            }
        }
    }

    companion object {
        const val LENGTH = 6
    }
}
