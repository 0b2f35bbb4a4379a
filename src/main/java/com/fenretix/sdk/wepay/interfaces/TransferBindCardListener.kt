/*
 * Confirm handler for the bind-card prompt shown after a failed transfer. It opens
 * CheckPwdActivity for a result, passing sourceType 1 and the TRANSFER business code under request
 * code 120, so the result comes back to the consumer's activity.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Intent

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class TransferBindCardListener(private val consumer: TransferResultConsumer) : Alert2ChooseDialog.OnConfirmClickListener {

    override fun confirm(label:String) {
        consumer.mActivity.startActivityForResult(
            Intent(consumer.mActivity.applicationContext, CheckPwdActivity::class.java)
                .putExtra("sourceType", 1).putExtra(
                    "businessCode", AuthType.TRANSFER.name
                ), 120
        )
    }
}
