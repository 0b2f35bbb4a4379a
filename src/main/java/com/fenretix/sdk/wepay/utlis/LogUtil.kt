/*
 * Debug logging to the Android log, under "WalletPay" or a tag the caller gives.
 */
package com.fenretix.sdk.wepay.utlis

import android.util.Log

object LogUtil {
    private const val TAG = "WalletPay"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
