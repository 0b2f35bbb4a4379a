/*
 * Builds the composite item straight from attribute sets and checks which child views its
 * attributes show, hide and size, plus which background it ends up with. The application context
 * gets the app theme first so that theme-based defaults, such as the text colours, can resolve.
 */
package com.zallevel.common.widget

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.zallevel.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewCompositeItemTest {
    private val context = RuntimeEnvironment.getApplication().apply {
        setTheme(com.minelin.wahu.R.style.AppTheme)
    }

    @Test
    fun attributesSetTextsDividersAndDefaultBackground() {
        // "top|end" turns on the top and end dividers only. The 3px divider height gives the top
        // divider a height of 3 and the end divider a width of 3.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.titleText, "银行卡")
            .addAttribute(R.attr.endText, "3张")
            .addAttribute(R.attr.dividerHeight, "3px")
            .addAttribute(R.attr.layout_divider, "top|end")
            .build()
        val item = NewCompositeItem(context, attrs)

        assertEquals("银行卡", item.findViewById<TextView>(R.id.item_title).text.toString())
        assertEquals("3张", item.findViewById<TextView>(R.id.item_end_text).text.toString())
        // Without colour attributes the texts keep a visible colour.
        for (id in listOf(R.id.item_title, R.id.item_end_text)) {
            assertTrue(android.graphics.Color.alpha(item.findViewById<TextView>(id).currentTextColor) > 0)
        }
        val top = item.findViewById<View>(R.id.item_divider_top)
        val end = item.findViewById<View>(R.id.item_divider_end)
        assertEquals(View.VISIBLE, top.visibility)
        assertEquals(3, top.layoutParams.height)
        assertEquals(View.VISIBLE, end.visibility)
        assertEquals(3, end.layoutParams.width)
        assertEquals(View.GONE, item.findViewById<View>(R.id.item_divider_start).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.item_divider_bottom).visibility)
        // With no background attribute, the item takes its default drawable resource.
        assertEquals(R.drawable.new_composite_item_default_background,
            shadowOf(item.background).createdFromResId)
    }

    @Test
    fun emptyTitleHidesItsViewAndGivenBackgroundIsKept() {
        // An empty title hides the title view, and with no divider attribute the top divider stays
        // hidden as well. A given background replaces the default.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.titleText, "")
            .addAttribute(R.attr.background, "@android:color/black")
            .build()
        val item = NewCompositeItem(context, attrs)

        assertEquals(View.GONE, item.findViewById<View>(R.id.item_title).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.item_divider_top).visibility)
        assertEquals(android.graphics.Color.BLACK,
            (item.background as android.graphics.drawable.ColorDrawable).color)
    }
}
