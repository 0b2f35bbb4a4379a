package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import androidx.appcompat.app.AppCompatActivity

/** Holds the wallet's account fields; they are the settings holder's b, j, k and l. */
open class WepayActivity : AppCompatActivity() {
    companion object {
        /**
         * No backing field here: reads and writes go straight to Constants, so every screen sees
         * one shared value.
         */
        var nameDesc: String
            get() = Constants.nameDesc
            set(value) { Constants.nameDesc = value }
        var idCardNoDesc: String
            get() = Constants.idCardNoDesc
            set(value) { Constants.idCardNoDesc = value }
        var mobileDesc: String
            get() = Constants.mobileDesc
            set(value) { Constants.mobileDesc = value }
        var balance: String
            get() = Constants.balance
            set(value) { Constants.balance = value }
    }
}
