package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import androidx.appcompat.app.AppCompatActivity

/** Holds the wallet's account fields; they are the settings holder's b, j, k and l. */
open class WepayActivity : AppCompatActivity() {
    companion object {
        var nameDesc: String
            get() = Constants.b
            set(value) { Constants.b = value }
        var idCardNoDesc: String
            get() = Constants.j
            set(value) { Constants.j = value }
        var mobileDesc: String
            get() = Constants.k
            set(value) { Constants.k = value }
        var balance: String
            get() = Constants.l
            set(value) { Constants.l = value }
    }
}
