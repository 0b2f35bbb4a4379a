/*
 * An extension that shows a short toast from any Context without cancelling earlier ones.
 */
package com.welmebex.wepay.utlis

import android.content.Context
import android.widget.Toast

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
