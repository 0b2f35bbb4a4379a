/*
 * Handles the bank-card list response requested by WalletQueryConsumer. It closes the loading
 * dialog, then logs how long the request took. On success it stores the cards on the shared
 * WalletPay and opens the pay dialog from the first position. Otherwise it shows the server's
 * cause in an alert.
 */
package com.fenretix.sdk.wepay.interfaces

import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.LogUtil

import io.reactivex.functions.Consumer

class BindListConsumer(private val consumer: WalletQueryConsumer, private val startTime: Long) :
    Consumer<Beans.BindList> {
    override fun accept(result: Beans.BindList) {
        consumer.walletPay.hideLoadingDialog()
        consumer.walletPay.cardListTimeText = consumer.walletPay.sourceName + "业务的查询银行卡列表的网络请求时间:" + (System.currentTimeMillis() - startTime)
        LogUtil.d(consumer.walletPay.cardListTimeText)
        if ("SUCCESS" == result.queryStatus && "SUCCESS" == result.status) {
            // A null or empty list leaves the cardList already held on WalletPay in place rather
            // than clearing it.
            if (result.bindCards != null && result.bindCards!!.size > 0) {
                consumer.walletPay.cardList = result.bindCards
            }
            consumer.walletPay.mPosition = 0
            consumer.walletPay.showPayDialog(consumer.businessCode, consumer.bindCardId, false)
        } else {
            var msg = "未知异常"
            if (!TextUtils.isEmpty(result.cause)) {
                msg = result.cause
            }
            Alert2ChooseDialog().showMessage(consumer.walletPay.mActivity, msg, "", "确定")
        }
    }
}
