package com.minelin.wahu.ui.base

import android.content.Context
import com.minelin.wahu.util.PreferenceUtils

/**
 * The chat server's addresses, all built from one setting: the base URL stored under
 * [KEY_BASE_URL] (e.g. "http://127.0.0.1:8080/", ending in "/"). There is no built-in address;
 * until the setting is written the URLs are relative and requests fail.
 */
class AppConfig(baseUrl: String) {

    /** The music list: base URL + "music/list". */
    @JvmField
    var GET_MUSIC_LIST: String = baseUrl + "music/list"

    /** The file server: the base URL itself; file paths (tracks, avatars) are appended to it. */
    @JvmField
    var downloadUrl: String = baseUrl

    companion object {
        /** Preference key of the chat server's base URL. */
        const val KEY_BASE_URL = "app_config_base_url"

        /**
         * The setting is read anew on each call. A missing value gives an empty base, so every URL
         * is just its relative path.
         */
        @JvmStatic
        fun fromSettings(context: Context): AppConfig =
            AppConfig(PreferenceUtils.getString(context, KEY_BASE_URL, "") ?: "")
    }
}
