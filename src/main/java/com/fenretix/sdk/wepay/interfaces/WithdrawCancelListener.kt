/*
 * Cancel handler for the withdraw dialog's retry button. It restarts the flow by reloading all
 * cards with the WITHHOLDING business code and an empty bind card id.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class WithdrawCancelListener(private val consumer: WithdrawResultConsumer) :
    Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(label: String) {
        consumer.walletPay.getAllCardList(AuthType.WITHHOLDING.name, "")
    }

}
