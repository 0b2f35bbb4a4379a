package com.minelin.wahu.ui.base

import android.content.Context
import android.text.TextUtils
import com.minelin.wahu.bean.User
import com.minelin.wahu.util.PreferenceUtils

/**
 * The signed-in user as the app stored it in its preferences (sign-in itself writes these keys):
 * [KEY_USER_ID], [KEY_NICK_NAME] and the access token [KEY_ACCESS_TOKEN].
 */
class CoreManager(context: Context) {

    /**
     * The application context is kept so that a manager made by a screen does not hold on to that
     * screen.
     */
    private val context: Context = context.applicationContext

    /**
     * The stored user; a user without id or name when nobody is signed in.
     */
    fun getSelf(): User = getSelf(context) ?: User()

    /**
     * With no stored token this returns an empty string, never null.
     */
    fun getSelfToken(): String = PreferenceUtils.getString(context, KEY_ACCESS_TOKEN, "") ?: ""

    fun getConfig(): AppConfig = AppConfig.fromSettings(context)

    companion object {
        const val KEY_USER_ID = "self_user_id"
        const val KEY_NICK_NAME = "self_nick_name"
        const val KEY_ACCESS_TOKEN = "self_access_token"

        /**
         * The stored user, or null when nobody is signed in.
         */
        @JvmStatic
        fun getSelf(context: Context): User? {
            val userId = PreferenceUtils.getString(context, KEY_USER_ID, null)
            // An empty stored id counts as signed out, the same as a missing one.
            if (TextUtils.isEmpty(userId)) {
                return null
            }
            return User().apply {
                this.userId = userId
                nickName = PreferenceUtils.getString(context, KEY_NICK_NAME, "")
            }
        }
    }
}
