/*
 * Stores the running Application in a static field when the process starts, so static callers can
 * get a Context and the signed-in user's id without being handed one.
 */
package com.minelin.wahu

import android.app.Application
import com.minelin.wahu.ui.base.CoreManager

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    companion object {
        /**
         * Set in onCreate; reading it through getInstance or getLoginUserId before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = sInstance

        /**
         * The signed-in user's id; "" when nobody is signed in.
         */
        @JvmStatic
        fun getLoginUserId(): String = CoreManager.getSelf(sInstance)?.userId ?: ""
    }
}
