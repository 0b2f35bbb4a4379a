/*
 * A mutable holder of network settings, filled field by field before use. It starts with empty
 * strings, DEBUG off and each of the three timeouts at 60.
 */
package com.fenretix.sdk.wepay.net.bean

import android.content.Context

/** Network settings WalletPay.init hands to RetrofitClient. */
class RequestInfoBean {
    var API_VERSION = ""
    var ACCEPT = ""
    var HOLDER_CODE = ""
    var DEBUG = false
    var DEFUALT_TIMEOUT = 60
    var WRITE_TIMEOUT = 60
    var READ_TIMEOUT = 60
    var BASE_URL = ""
    var FLAVOR = ""
    var ACCEPT_LANGUAGE = ""
    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }
}
