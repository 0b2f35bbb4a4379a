package com.minelin.wahu.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The chat app's base screen: the signed-in user, its token and the server's addresses.
 */
open class BaseActivity : AppCompatActivity() {

    @JvmField
    protected val TAG: String = javaClass.simpleName

    @JvmField
    protected var mContext: Context? = null

    @JvmField
    protected var coreManager: CoreManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields are set only here. getToken and getAppConfig throw when called before
        // onCreate.
        mContext = this
        coreManager = CoreManager(this)
    }

    fun getToken(): String = coreManager!!.getSelfToken()

    fun getAppConfig(): AppConfig = coreManager!!.getConfig()
}
