/*
 * Confirm-button handler for an Alert2ChooseDialog that opens FindPasswordActivity from the parent
 * consumer's activity, with RECHARGE as the businessCode extra. The dialog's result string is
 * unused.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Intent

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class DepositConfirmListener(private val parent: DepositResultConsumer) : Alert2ChooseDialog.OnConfirmClickListener {

    override fun confirm(result: String) {
        parent.activity.startActivity(Intent(parent.activity.applicationContext, FindPasswordActivity::class.java).putExtra("businessCode", AuthType.RECHARGE.name))
    }
}
