/*
 * Keeps at most one toast from this helper on screen by cancelling the previous one before showing
 * the next.
 */
package com.welmebex.wepay.utlis

import android.content.Context
import android.widget.Toast

object ToastUtil {
    private var mToast: Toast? = null

    fun showToast(context: Context, text: String) {
        if (mToast != null) {
            mToast!!.cancel()
            mToast = null
        }
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        mToast!!.show()
    }
}
