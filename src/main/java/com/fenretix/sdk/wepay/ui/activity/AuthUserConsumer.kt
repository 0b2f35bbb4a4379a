/*
 * Handles the result of a user authentication request as an RxJava consumer. It first clears the
 * loading dialog of the listener's activity, then either opens the bank card screen for the
 * forgot-password path or shows the failure cause in a dialog.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

class AuthUserConsumer(val listener: VerifyClickListener) : Consumer<Beans.AuthUser> {

    override fun accept(authUser: Beans.AuthUser) {
        listener.activity.hideLoadingDialog()
        // Both authStatus and status must equal SUCCESS. If either differs, control falls to the
        // error dialog. businessCode and isAuth are forwarded from the intent that started the
        // listener's activity, and isAuth defaults to false.
        if ("SUCCESS" == authUser.authStatus && "SUCCESS" == authUser.status) {
            listener.activity.startActivity(
                Intent(
                    listener.activity.applicationContext,
                    AddBankCardActivity::class.java
                ).apply {
                    putExtra("toolBarTitle", "添加或验证已绑银行卡")
                    putExtra("businessCode", listener.activity.intent.getStringExtra("businessCode"))
                    putExtra("source", "forgetPassword")
                    putExtra("isAuth", listener.activity.intent.getBooleanExtra("isAuth", false))
                    putExtra("isForgetPassword", true)
                })
        } else {
            // A null or empty cause is replaced by a fixed fallback message.
            val errorText = if (TextUtils.isEmpty(authUser.cause)) "未知异常" else authUser.cause
            Alert2ChooseDialog().showMessage(listener.activity, errorText, "", "确定")
        }
    }

}
