/*
 * Turns a red-packet response into either a WalletPay callback under the REDPACKET business name
 * or a follow-up dialog, after hiding the loading dialog. For a SUCCESS response, orderStatus
 * PROCESS reports PROCESS and SEND reports SUCCESS. FAIL and every other state fall through to a
 * FAIL callback carrying the cause or errorMessage. Three non-SUCCESS codes open an
 * Alert2ChooseDialog instead and make no callback: EJ0000302 offers retry or password recovery,
 * EJ0000120 offers a confirm that reloads cards, and EJ0000121 offers an OK that reloads cards or
 * a bind-card button.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.RedEnvelopeStatus
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

class RedEnvelopeResultConsumer(val walletPay: WalletPay, val activity: Activity) : Consumer<Beans.RedEnvelopeResult> {

    override fun accept(redResult: Beans.RedEnvelopeResult) {
        walletPay.hideLoadingDialog()
        val dialog = Alert2ChooseDialog()
        // This fallback text is kept when cause and errorMessage are both empty.
        var message = "未知异常"
        if (redResult.status == "SUCCESS") {
            when (redResult.orderStatus) {
                RedEnvelopeStatus.FAIL.name -> {
                    // errorMessage is read after cause, so it overrides cause. With both empty,
                    // the fallback stays.
                    if (!TextUtils.isEmpty(redResult.cause)) {
                        message = redResult.cause
                    }
                    if (!TextUtils.isEmpty(redResult.errorMessage)) {
                        message = redResult.errorMessage
                    }
                }
                RedEnvelopeStatus.PROCESS.name -> {
                    walletPay.walletPayCallback.callback(AuthType.REDPACKET.name, Status.PROCESS, "")
                    return
                }
                RedEnvelopeStatus.SEND.name -> {
                    walletPay.walletPayCallback.callback(AuthType.REDPACKET.name, Status.SUCCESS, "")
                    return
                }
                else -> {
                    if (!TextUtils.isEmpty(redResult.cause)) {
                        message = redResult.cause
                    }
                    if (!TextUtils.isEmpty(redResult.errorMessage)) {
                        message = redResult.errorMessage
                    }
                }
            }
        } else if (ErrorCode.EJ0000302.name == redResult.code) {
            dialog.showMessage(activity, redResult.cause, "重试", "忘记密码")
            dialog.setOnCancleClickListener(RedEnvelopeRetryCancelListener(this))
            dialog.setOnConfirmClickListener(RedEnvelopeForgotPasswordListener(this))
            return
        } else if (ErrorCode.EJ0000120.name == redResult.code) {
            // The cancel label is empty and no cancel listener is attached; confirming reloads the
            // card list.
            dialog.showMessage(activity, redResult.cause, "", "确定")
            dialog.setOnConfirmClickListener(RedEnvelopeConfirmReloadListener(this))
            return
        } else if (ErrorCode.EJ0000121.name == redResult.code) {
            // Cancel (labelled OK) reloads the cards. Confirm (labelled bind card) opens the
            // password check with request code 100.
            dialog.showMessage(activity, redResult.cause, "确定", "绑卡")
            dialog.setOnCancleClickListener(RedEnvelopeBindCancelListener(this))
            dialog.setOnConfirmClickListener(RedEnvelopeBindConfirmListener(this))
            return
        } else {
            if (!TextUtils.isEmpty(redResult.cause)) {
                message = redResult.cause
            }
            if (!TextUtils.isEmpty(redResult.errorMessage)) {
                message = redResult.errorMessage
            }
        }
        // This line is reached by FAIL or unrecognised order states and by non-SUCCESS codes that
        // have no dialog. Unlike in the deposit consumer, these report Status.FAIL.
        walletPay.walletPayCallback.callback(AuthType.REDPACKET.name, Status.FAIL, message)
    }
}
