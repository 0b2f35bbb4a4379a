/*
 * Stores and reads string settings in the default SharedPreferences; putString uses apply, which
 * updates the in-memory values at once and writes the file in the background.
 */
package com.minelin.wahu.util

import android.content.Context
import android.preference.PreferenceManager

/**
 * The app's settings, kept in the default SharedPreferences.
 */
object PreferenceUtils {

    @JvmStatic
    fun putString(context: Context?, key: String, value: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String, defaultValue: String?): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue)
    }
}
