/*
 * Error handler for the card-list request: passes the throwable to ExternalFlowable's handling,
 * then closes the loading dialog.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Context

import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable

class WalletQueryErrorListener(private val consumer: WalletQueryConsumer, context: Context):
    ExternalFlowable(context){
    override fun accept(t: Throwable) {
        super.accept(t)
        consumer.walletPay.hideLoadingDialog()
    }
}
