/*
 * Confirm handler for the withdraw dialog's forgot-password button. It starts FindPasswordActivity
 * with the WITHHOLDING business code and waits for no result, so nothing flows back to
 * WithdrawResultConsumer.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Intent

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class WithdrawConfirmListener(private val consumer: WithdrawResultConsumer) :
    Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(label: String) {
        consumer.mActivity.startActivity(
            Intent(
                consumer.mActivity.applicationContext,
                FindPasswordActivity::class.java
            ).putExtra("businessCode", AuthType.WITHHOLDING.name)
        )
    }

}
