/*
 * Turns a transfer response into either a final call on WalletPay's walletPayCallback or an alert
 * dialog whose buttons pass control to small listener classes that hold this consumer. A
 * successful request is split by transfer status: PROCESS and SEND report at once, and every other
 * status reports FAIL. A failed request carrying one of three known error codes shows a dialog and
 * returns with no callback. Other failures fall through to the FAIL callback at the end.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.TransferStatus
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

class TransferResultConsumer(val walletPay: WalletPay, val mActivity: Activity) : Consumer<Beans.TransferResult> {
    override fun accept(result: Beans.TransferResult) {
        walletPay.hideLoadingDialog()
        val alert2ChooseDialog = Alert2ChooseDialog()
        // Fallback text ("unknown error") used when both cause and errorMessage are empty.
        var msg = "未知异常"
        if (Status.SUCCESS == result.status) {
            if (TransferStatus.FAIL == result.transferStatus) {
                if (!TextUtils.isEmpty(result.cause)) {
                    msg = result.cause
                }
                // errorMessage is checked second, so when both are non-empty it wins over cause.
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    msg = result.errorMessage
                }
            } else if (TransferStatus.PROCESS == result.transferStatus) {
                walletPay.walletPayCallback.callback(AuthType.TRANSFER.name, Status.PROCESS, "")
                return
            } else if (TransferStatus.SEND == result.transferStatus) {
                walletPay.walletPayCallback.callback(AuthType.TRANSFER.name, Status.SUCCESS, "")
                return
            } else {
                if (!TextUtils.isEmpty(result.cause)) {
                    msg = result.cause
                }
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    msg = result.errorMessage
                }
            }
        } else {
            if (ErrorCode.EJ0000302.name == result.code) {
                // Here the callback is put off, and the button the user presses decides the
                // outcome. Each listener gets this consumer so it can reach walletPay and
                // mActivity.
                alert2ChooseDialog.showMessage(mActivity, result.cause, "重试", "忘记密码")
                alert2ChooseDialog.setOnCancleClickListener(TransferCancelListener(this))
                alert2ChooseDialog.setOnConfirmClickListener(TransferForgotPasswordListener(this))
                return
            } else if (ErrorCode.EJ0000120.name == result.code) {
                alert2ChooseDialog.showMessage(mActivity, result.cause, "", "确定")
                alert2ChooseDialog.setOnConfirmClickListener(TransferRetryListener(this))
                return
            } else if (ErrorCode.EJ0000121.name == result.code) {
                alert2ChooseDialog.showMessage(mActivity, result.cause, "确定", "绑卡")
                alert2ChooseDialog.setOnCancleClickListener(TransferRetryCancelListener(this))
                alert2ChooseDialog.setOnConfirmClickListener(TransferBindCardListener(this))
                return
            } else {
                if (!TextUtils.isEmpty(result.cause)) {
                    msg = result.cause
                }
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    msg = result.errorMessage
                }
            }

        }
        // Reached for a FAIL or unrecognised transfer status and for failures with no handled
        // code, carrying msg as resolved above.
        walletPay.walletPayCallback.callback(AuthType.TRANSFER.name, Status.FAIL, msg)
    }
}
