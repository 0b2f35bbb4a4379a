/*
 * A list row built on ConstraintLayout that inflates its own children: an optional start icon,
 * title, end text and end icon, plus up to four divider lines. The three-argument constructor
 * inflates the layout, caches the child views, then applies the XML attributes through the same
 * setters callers use later. Text and image setters hide their view when given empty text or a
 * null drawable, so unset parts collapse. Dividers are chosen by a bit mask of DIVIDER_* flags,
 * and mDividerHeight must be set before setDivider runs because it sizes each visible line.
 */
package com.zallevel.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IntDef
import androidx.constraintlayout.widget.ConstraintLayout

import com.zallevel.common.R

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 新版的列表子项
 */
class NewCompositeItem : ConstraintLayout {

    /**
     * Chains down to the three-argument constructor, so inflation and attribute reading happen
     * whichever constructor is used.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // attachToRoot is true, so the layout's views become children of this item, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context)
            .inflate(R.layout.common_widget_new_composite_item, this, true)
        mStartImageView = findViewById(R.id.item_start_icon)
        mTitleTextView = findViewById(R.id.item_title)
        mEndImageView = findViewById(R.id.item_end_icon)
        mEndTextView = findViewById(R.id.item_end_text)
        mDividerTop = findViewById(R.id.item_divider_top)
        mDividerStart = findViewById(R.id.item_divider_start)
        mDividerEnd = findViewById(R.id.item_divider_end)
        mDividerBottom = findViewById(R.id.item_divider_bottom)
        context?.obtainStyledAttributes(
            attrs,
            R.styleable.NewCompositeItem
        )?.apply {
            // Every attribute goes through its setter, so a missing title, end text or icon leaves
            // that view GONE.
            setStartDrawable(getDrawable(R.styleable.NewCompositeItem_startImageSrc))
            setTitle(getString(R.styleable.NewCompositeItem_titleText))
            setTitleColor(getColor(R.styleable.NewCompositeItem_titleTextColor, mTitleTextView.currentTextColor))
            // The fallback of 12 is in pixels, not sp, because getDimensionPixelSize returns px
            // and the unit passed is COMPLEX_UNIT_PX.
            setTitleSize(
                TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(R.styleable.NewCompositeItem_titleTextSize, 12).toFloat()
            )
            setEndText(getString(R.styleable.NewCompositeItem_endText))
            setEndTextColor(getColor(R.styleable.NewCompositeItem_endTextColor, mEndTextView.currentTextColor))
            setEndTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(R.styleable.NewCompositeItem_endTextSize, 12).toFloat()
            )
            // With no size given, the end icon wraps its drawable.
            setEndImageViewSize(
                getDimensionPixelSize(R.styleable.NewCompositeItem_endImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT),
                getDimensionPixelSize(R.styleable.NewCompositeItem_endImageHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            setEndDrawable(getDrawable(R.styleable.NewCompositeItem_endImageSrc))
            // Must be read before setDivider below, which uses it as the line thickness.
            mDividerHeight =
                getDimensionPixelSize(
                    R.styleable.NewCompositeItem_dividerHeight,
                    context.resources.getDimensionPixelSize(R.dimen.new_composite_item_divider_default_height)
                )
            // The default of 0 sets no bits, so all four dividers are hidden unless the attribute
            // is given.
            setDivider(getInt(R.styleable.NewCompositeItem_layout_divider, 0))
            // Falls back to the default background drawable when the attribute is absent.
            background = getDrawable(R.styleable.NewCompositeItem_background)
                ?: context.resources.getDrawable(R.drawable.new_composite_item_default_background)

            // Called after every attribute read; the TypedArray must not be used after this.
            recycle()
        }
    }

    private lateinit var mStartImageView: ImageView
    private lateinit var mTitleTextView: TextView
    private lateinit var mEndTextView: TextView
    private lateinit var mEndImageView: ImageView
    private lateinit var mDividerTop: View
    private lateinit var mDividerStart: View
    private lateinit var mDividerEnd: View
    private lateinit var mDividerBottom: View
    /**
     * Divider thickness in px: applied as height for top and bottom lines and as width for start
     * and end lines; 0 until the constructor reads it.
     */
    private var mDividerHeight: Int = 0

    //设置结束的文案字体大小
    private fun setEndTextSize(unit: Int, size: Float) {
        mEndTextView.setTextSize(unit, size)
    }

    //设置结束的文案字体的颜色
    private fun setEndTextColor(color: Int) {
        mEndTextView.setTextColor(color)
    }

    //设置结束文案内容
    private fun setEndText(endText: CharSequence?) {
        setTextViewContent(mEndTextView, endText)
    }

    /**
     * 设置标题
     */
    fun setTitle(title: CharSequence?) {
        setTextViewContent(mTitleTextView, title)
    }

    /**
     * 设置标题文字颜色
     */
    fun setTitleColor(color: Int) {
        mTitleTextView.setTextColor(color)
    }

    /**
     * 设置标题文字的大小
     */
    fun setTitleSize(unit: Int, size: Float) {
        mTitleTextView.setTextSize(unit, size)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both hide the view; the old text is left in
     * place but not shown.
     */
    private fun setTextViewContent(textView: TextView, charSequence: CharSequence?) {
        if (TextUtils.isEmpty(charSequence)) {
            textView.visibility = GONE
        } else {
            textView.text = charSequence
            textView.visibility = VISIBLE
        }
    }

    /**
     * 设置开始的icon
     */
    fun setStartDrawable(drawable: Drawable?) {
        setImageViewContent(mStartImageView, drawable)
    }

    /**
     * 设置结束的icon
     */
    fun setEndDrawable(drawable: Drawable?) {
        setImageViewContent(mEndImageView, drawable)
    }


    /**
     * 设置iconView的大小
     */
    fun setEndImageViewSize(width: Int, height: Int) {
        // Edits the params the view already has from inflation; reassigning them makes the view
        // lay out again with the new size.
        val layoutParams = mEndImageView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        mEndImageView.layoutParams = layoutParams
    }

    /**
     * A null drawable only hides the view; the previous image stays set while it is GONE.
     */
    private fun setImageViewContent(imageView: ImageView, drawable: Drawable?) {
        if (drawable != null) {
            imageView.visibility = VISIBLE
            imageView.setImageDrawable(drawable)
        } else {
            imageView.visibility = GONE
        }
    }

    /**
     * Example: DIVIDER_TOP or DIVIDER_BOTTOM is 9 and shows only the top and bottom lines, 15
     * shows all four, and 0 hides all.
     */
    fun setDivider(@Divider divider: Int) {
        // 标志位，分别对应四条边，按位运算
        setDivider(mDividerTop, divider, DIVIDER_TOP, true)
        setDivider(mDividerStart, divider, DIVIDER_START, false)
        setDivider(mDividerEnd, divider, DIVIDER_END, false)
        setDivider(mDividerBottom, divider, DIVIDER_BOTTOM, true)
    }

    private fun setDivider(
        dividerView: View,
        divider: Int,
        location: Int,
        isSetHeight: Boolean
    ) {
        // 按位运算，只要divider中包含location对应的位，就显示该分割线
        if (divider and location > 0) {
            // Example: divider 9 with location 8 gives 8, which is above 0, so the bottom line
            // shows; with location 2 it gives 0 and the line is hidden.
            val layoutParams = dividerView.layoutParams
            // Top and bottom lines run horizontally, so their thickness is a height; start and end
            // lines run vertically and take it as a width.
            if (isSetHeight) {
                layoutParams.height = mDividerHeight
            } else {
                layoutParams.width = mDividerHeight
            }
            dividerView.layoutParams = layoutParams
            dividerView.visibility = VISIBLE
        } else {
            // 否则设置成隐藏
            dividerView.visibility = GONE
        }
    }

    companion object {
        /**
         * Each flag is a distinct bit so the flags can be OR-ed together without overlap; all four
         * combined give 15.
         */
        const val DIVIDER_TOP = 1
        const val DIVIDER_START = 2
        const val DIVIDER_END = 4
        const val DIVIDER_BOTTOM = 8

    }

    /**
     * 此类主要用于限定[setDivider]方法的参数
     * SOURCE注解是给编译器使用的
     * flag设置为true表示取值可以按位组合，比如 DIVIDER_TOP or DIVIDER_BOTTOM
     */
    @IntDef(
        value = [
            DIVIDER_TOP,
            DIVIDER_START,
            DIVIDER_END,
            DIVIDER_BOTTOM
        ], flag = true
    )
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class Divider

}
