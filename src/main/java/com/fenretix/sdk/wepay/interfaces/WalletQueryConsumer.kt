/*
 * Handles the wallet query response. On success it copies the name, ID-card and mobile
 * descriptions and the balance into WepayActivity's static fields. When isGetCardList is set, it
 * also logs the query time and chains a request for all bank cards. That request's result goes to
 * BindListConsumer and its errors go to WalletQueryErrorListener.
 */
package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.ui.activity.WepayActivity
import com.fenretix.sdk.wepay.utlis.LogUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WalletQueryConsumer(
    val walletPay: WalletPay,
    val isGetCardList: Boolean,
    val walletQueryStart: Long,
    val api: WepayApi,
    val businessCode: String,
    val bindCardId: String
) : Consumer<Beans.WalletResult> {
    override fun accept(result: Beans.WalletResult) {
        walletPay.hideLoadingDialog()
        //记录网络请求时间
        if (isGetCardList) {
            walletPay.walletQueryTimeText =
                walletPay.sourceName + "业务的查询余额网络请求时间:" + (System.currentTimeMillis() - walletQueryStart)
            LogUtil.d(walletPay.walletQueryTimeText)
        }
        // A non-SUCCESS status gives no callback or message here; only the loading dialog is
        // closed.
        if ("SUCCESS" == result.status) {
            WepayActivity.nameDesc = result.nameDesc
            WepayActivity.idCardNoDesc = result.idCardNoDesc
            WepayActivity.mobileDesc = result.mobileDesc
            WepayActivity.balance = result.balance
            if (isGetCardList) {
                // A fresh loading dialog is shown for the card request, and BindListConsumer or
                // WalletQueryErrorListener closes it. The request runs on the IO scheduler and
                // delivers on the main thread, where the dialog calls run.
                val start = System.currentTimeMillis()
                walletPay.showLoadingDialog(walletPay.mActivity!!)
                api.getAllBankCards(RequestBean.IsEncryption(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BindListConsumer(this, start), WalletQueryErrorListener(this, walletPay.mActivity!!))

            }
        }
    }

}
