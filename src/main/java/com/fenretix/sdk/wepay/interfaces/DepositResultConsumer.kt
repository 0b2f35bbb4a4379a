/*
 * Turns a deposit response into at most one WalletPay callback, always under the RECHARGE business
 * name, after hiding the loading dialog. A response whose status is SUCCESS is judged by its
 * orderStatus: FAIL, PROCESS and SUCCESS map to the matching Status, while CANCEL and unrecognised
 * states end as Status.CANCEL. A non-SUCCESS response with code EJ0000302 instead shows a retry /
 * forgot-password dialog and makes no callback. That dialog's buttons are wired to
 * DepositCancelListener and DepositConfirmListener, which reach back through this object's
 * walletPay and activity.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.DepositStatus
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

class DepositResultConsumer(val walletPay: WalletPay,
                            val activity: Activity) : Consumer<Beans.DepositResult> {

    /**
     * The parameter is nullable to match Consumer, but it is dereferenced with !! straight away,
     * so a null response throws NullPointerException.
     */
    override fun accept(depositResult: Beans.DepositResult?) {
        walletPay.hideLoadingDialog()
        val dialog = Alert2ChooseDialog()
        // This fallback is kept when neither cause nor errorMessage is non-empty. The CANCEL
        // branch clears it to an empty string.
        var message = "未知异常"
        if (depositResult!!.status == "SUCCESS") {
            when {
                depositResult.orderStatus == DepositStatus.FAIL.name -> {
                    // errorMessage is checked after cause, so it wins when both are non-empty. For
                    // example, cause "x" with errorMessage "y" reports "y".
                    if (!TextUtils.isEmpty(depositResult.cause)) {
                        message = depositResult.cause!!
                    }
                    if (!TextUtils.isEmpty(depositResult.errorMessage)) {
                        message = depositResult.errorMessage!!
                    }
                    walletPay.walletPayCallback.callback(AuthType.RECHARGE.name, Status.FAIL, message)
                    return
                }
                depositResult.orderStatus == DepositStatus.PROCESS.name -> {
                    walletPay.walletPayCallback.callback(AuthType.RECHARGE.name, Status.PROCESS, "")
                    return
                }
                // A cancelled order is reported below with an empty message
                depositResult.orderStatus == DepositStatus.CANCEL.name -> {
                    message = ""
                }
                depositResult.orderStatus == DepositStatus.SUCCESS.name -> {
                    walletPay.walletPayCallback.callback(AuthType.RECHARGE.name, Status.SUCCESS, "")
                    return
                }
                else -> {
                    // Any orderStatus not matched above, including null, reports CANCEL with the
                    // raw cause passed through unchanged.
                    walletPay.walletPayCallback.callback(AuthType.RECHARGE.name, Status.CANCEL, depositResult.cause)
                    return
                }
            }
        } else {
            // The enum name is on the left of the comparison, so a null code just fails to match.
            if (ErrorCode.EJ0000302.name == depositResult.code) {
                dialog.showMessage(activity, depositResult.cause, "重试", "忘记密码")
                // The listeners receive this consumer so they can reuse its walletPay and activity
                // after the dialog is shown.
                dialog.setOnCancleClickListener(DepositCancelListener(this))
                dialog.setOnConfirmClickListener(DepositConfirmListener(this))
                return
            }
            if (!TextUtils.isEmpty(depositResult.cause)) {
                message = depositResult.cause!!
            }
            if (!TextUtils.isEmpty(depositResult.errorMessage)) {
                message = depositResult.errorMessage!!
            }
        }
        // This line is reached by the CANCEL order state (with an empty message) and by
        // non-SUCCESS responses other than EJ0000302 (with cause, errorMessage or the fallback).
        walletPay.walletPayCallback.callback(AuthType.RECHARGE.name, Status.CANCEL, message)
    }
}
