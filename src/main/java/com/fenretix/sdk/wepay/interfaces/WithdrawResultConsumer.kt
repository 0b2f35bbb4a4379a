/*
 * Turns a withholding response into a call on WalletPay's walletPayCallback or, for one error
 * code, into a dialog. A successful request branches on withholdingStatus: PROCESS and SUCCESS
 * report with an empty message, CANCEL reports CANCEL, and FAIL or any other value reports FAIL
 * with the resolved message. A failed request with code EJ0000302 shows a retry / forgot-password
 * dialog handled by WithdrawCancelListener and WithdrawConfirmListener, and sends no callback.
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

class WithdrawResultConsumer(val walletPay: WalletPay, val mActivity: Activity) : Consumer<Beans.WithdrawResult> {
    override fun accept(result: Beans.WithdrawResult) {
        walletPay.hideLoadingDialog()
        val alert2ChooseDialog = Alert2ChooseDialog()
        var msg = "未知异常"
        if (Status.SUCCESS == result.status) {
            // withholdingStatus is compared with the enum constant's name, so a value that matches
            // no name falls to the final else branch.
            if (DepositStatus.FAIL.name == result.withholdingStatus) {
                if (!TextUtils.isEmpty(result.cause)) {
                    msg = result.cause
                }
                if (!TextUtils.isEmpty(result.errorMessage)) {
                    msg = result.errorMessage
                }
            } else if (DepositStatus.PROCESS.name == result.withholdingStatus) {
                walletPay.walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.PROCESS, "")
                return
            } else if (DepositStatus.CANCEL.name == result.withholdingStatus) {
                // Same order as the other branches: a non-empty errorMessage replaces cause, and
                // the fallback text stays when both are empty.
                msg = if (!TextUtils.isEmpty(result.cause)) result.cause else msg
                msg = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else msg
                walletPay.walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.CANCEL, msg)
                return
            } else if (DepositStatus.SUCCESS.name == result.withholdingStatus) {
                walletPay.walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.SUCCESS, "")
                return
            } else {
                msg = if (!TextUtils.isEmpty(result.cause)) result.cause else msg
                msg = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else msg
                walletPay.walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.FAIL, msg)
                return
            }
        } else {
            // No callback is sent on this path; the user's choice in the dialog decides what
            // happens next.
            if (ErrorCode.EJ0000302.name == result.code) {
                alert2ChooseDialog.showMessage(mActivity, result.cause, "重试", "忘记密码")
                alert2ChooseDialog.setOnCancleClickListener(
                    WithdrawCancelListener(this)
                )
                alert2ChooseDialog.setOnConfirmClickListener(
                    WithdrawConfirmListener(this)
                )
                return
            } else {
                msg = if (!TextUtils.isEmpty(result.cause)) result.cause else msg
                msg = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else msg
            }
        }
        // Reached for FAIL status and for error codes other than EJ0000302.
        walletPay.walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.FAIL, msg)
    }


}
