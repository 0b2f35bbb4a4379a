/*
 * Shows short toasts; the overloads without a context fall back to MyApplication's instance, so
 * they need no activity.
 */
package com.minelin.wahu.util

import android.content.Context
import android.widget.Toast
import com.minelin.wahu.MyApplication

object ToastUtil {

    @JvmStatic
    fun showToast(context: Context, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the text through the application's context.
     */
    @JvmStatic
    fun showToast(text: String?) {
        showToast(MyApplication.getInstance(), text)
    }

    @JvmStatic
    fun showToast(resId: Int) {
        val context = MyApplication.getInstance()
        // resId must name a string resource, or getString throws Resources.NotFoundException.
        showToast(context, context.getString(resId))
    }
}
