/*
 * Confirm-button handler that asks the parent consumer's WalletPay to reload all cards for
 * TRANSFER. The result text is ignored.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class TransferRetryListener(private val parent: TransferResultConsumer) : Alert2ChooseDialog.OnConfirmClickListener {

    override fun confirm(result: String) {
        parent.walletPay.getAllCardList(AuthType.TRANSFER.name, "")
    }
}
