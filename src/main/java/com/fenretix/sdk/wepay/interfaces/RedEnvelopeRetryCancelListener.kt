/*
 * Cancel-button handler for the retry / forgot-password dialog that asks the parent consumer's
 * WalletPay to fetch all cards for REDPACKET.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class RedEnvelopeRetryCancelListener(private val parent: RedEnvelopeResultConsumer) : Alert2ChooseDialog.OnCancelClickListener {

    override fun cancel(result: String) {
        parent.walletPay.getAllCardList(AuthType.REDPACKET.name, "")
    }
}
