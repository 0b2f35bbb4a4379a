/*
 * Drives a two-step trade password entry: the first complete entry is stored, and the second must
 * match it before it is sent to the server. isConfirm and lastPassword carry state between the two
 * onPasswordComplete calls, and a mismatch or a request error returns to the first step. On
 * success, the launching intent decides the next step. A non-empty businessCode hands control to
 * WalletPay; otherwise a source of "update" or "forgetPassword" opens ResultActivity. The
 * ObservableField values expose the entered digits, the prompt and the error text for data
 * binding.
 */
package com.fenretix.sdk.wepay.ui.viewModel

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.databinding.ObservableField

import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.utlis.sendApiRequest
import com.fenretix.sdk.wepay.utlis.setTimeout
import com.fenretix.sdk.wepay.utlis.LogUtil

import org.greenrobot.eventbus.EventBus

class SetPwdViewModel(val mActivity: SetPwdActivity) {
    var password = ObservableField("")
    /**
     * Holds the first entry until the confirmation is compared with it. It is written only inside
     * the delayed block.
     */
    private var lastPassword = ""
    var message = ObservableField("请设置新密码")
    /**
     * False means the next complete entry is the first one; true means it is the confirmation.
     */
    private var isConfirm = false
    var errorMsg = ObservableField("")

    fun onPasswordComplete(view: View, pwd: String) {
        if (!isConfirm) {
            mActivity.showLoadingDialog()
            // The switch to confirm mode happens only after 1000 ms. A completion inside that
            // window still sees isConfirm false and schedules another first-entry step.
            setTimeout(1000) {
                mActivity.hideLoadingDialog()
                password.set("")
                lastPassword = pwd
                isConfirm = true
                errorMsg.set("")
                message.set("请再次确认新密码")
            }
            return
        }
        // For example, "123456" and then "123457" shows the mismatch error and goes back to the
        // first step. The next entry then overwrites lastPassword.
        if (lastPassword != pwd) {
            message.set("请设置新密码")
            errorMsg.set("两次输入密码不一致，请重新输入")
            password.set("")
            isConfirm = false
        } else {
            mActivity.showLoadingDialog()
            // Only a matching pair reaches the server. On error, the entry is cleared and
            // isConfirm is reset, so the user must enter the password twice again.
            sendApiRequest(
                mActivity,
                {
                    api: WepayApi -> api.setTradePassword(RequestBean.SetTradePasswordRequest(pwd))
                },
                success = { _ ->
                    mActivity.hideLoadingDialog()
                    password.set("")
                    val businessCode = mActivity.intent.getStringExtra("businessCode") ?: ""
                    if (!TextUtils.isEmpty(businessCode)) {
                        val walletPay = WalletPay.getInstance()
                        // Recovery mode posts a refresh event for FindPasswordActivity before
                        // closing. The card list is fetched only when isAuth is false.
                        if (mActivity.intent.getBooleanExtra("isForgetPassword", false)) {
                            //找回密码刷新外面页面
                            val event = ActivityRefreshEvent(
                                FindPasswordActivity::class.java, true
                            )
                            EventBus.getDefault().post(event)
                            if (!mActivity.intent.getBooleanExtra("isAuth", false)) {
                                walletPay.getAllCardList(businessCode, "")
                            }
                            mActivity.finish()
                        } else {
                            LogUtil.d("businessCode:$businessCode")
                            // businessCode is passed as both the first and the third argument.
                            walletPay.authSource(businessCode, true, businessCode)
                        }
                        mActivity.finish()
                        // Returning here skips the source-based routing below, so a non-empty
                        // businessCode never leads to ResultActivity.
                        return@sendApiRequest
                    }
                    if ("update" == mActivity.intent.getStringExtra("source")) {
                        mActivity.startActivity(
                            Intent(
                                mActivity.applicationContext,
                                ResultActivity::class.java
                            )
                        )
                    } else if ("forgetPassword" == mActivity.intent.getStringExtra("source")) {
                        mActivity.startActivity(
                            Intent(
                                mActivity.applicationContext,
                                ResultActivity::class.java
                            )
                                .putExtra("source", "forgetPassword")
                                .putExtra("contentText", "找回密码成功")
                        )
                    }
                    mActivity.finish()
                },
                error = { _ ->
                    password.set("")
                    message.set("请设置密码，用于支付验证")
                    isConfirm = false
                })
        }
    }
}
