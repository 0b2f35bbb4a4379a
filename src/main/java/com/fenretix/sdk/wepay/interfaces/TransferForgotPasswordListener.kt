/*
 * Confirm-button handler that opens FindPasswordActivity from the parent consumer's mActivity,
 * with TRANSFER as the businessCode extra. The dialog's result string is unused.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Intent

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class TransferForgotPasswordListener(private val parent: TransferResultConsumer) : Alert2ChooseDialog.OnConfirmClickListener {

    override fun confirm(result: String) {
        parent.mActivity.startActivity(Intent(parent.mActivity.applicationContext, FindPasswordActivity::class.java).putExtra("businessCode", AuthType.TRANSFER.name))
    }
}
