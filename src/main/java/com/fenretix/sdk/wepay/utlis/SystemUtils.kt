/*
 * Reads a device identifier from Android's secure settings, for callers that only hold a Context.
 */
package com.fenretix.sdk.wepay.utlis

import android.content.Context
import android.provider.Settings

object SystemUtils {
    /** The device's ANDROID_ID, "" when unset. */
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
