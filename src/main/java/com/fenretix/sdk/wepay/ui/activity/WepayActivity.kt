package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.a_2

import androidx.appcompat.app.AppCompatActivity

/** Holds the wallet's account fields; they are the settings holder's b, j, k and l. */
open class WepayActivity : AppCompatActivity() {
    companion object {
        var nameDesc: String
            get() = a_2.b
            set(value) { a_2.b = value }
        var idCardNoDesc: String
            get() = a_2.j
            set(value) { a_2.j = value }
        var mobileDesc: String
            get() = a_2.k
            set(value) { a_2.k = value }
        var balance: String
            get() = a_2.l
            set(value) { a_2.l = value }
    }
}
