/*
 * Cancel-button handler for an Alert2ChooseDialog that asks the parent consumer's WalletPay to
 * fetch all cards for RECHARGE. The result text is ignored.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class DepositCancelListener(private val parent: DepositResultConsumer) : Alert2ChooseDialog.OnCancelClickListener {

    override fun cancel(result: String) {
        parent.walletPay.getAllCardList(AuthType.RECHARGE.name, "")
    }
}
