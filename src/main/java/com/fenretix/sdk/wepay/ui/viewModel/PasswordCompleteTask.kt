/*
 * CheckPwdViewModel.onPasswordComplete calls run() directly. That call comes from
 * PasswordEditText's posted callback, so it runs on the main thread and may touch the dialog.
 */
package com.fenretix.sdk.wepay.ui.viewModel

import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Checks a complete password with the server; CheckPasswordConsumer acts on the answer. */
class PasswordCompleteTask(val viewModel: CheckPwdViewModel, private val password: String) : Runnable {

    override fun run() {
        val activity = viewModel.mActivity
        // The dialog is shown before the request starts. On an error, FailedFlowable hides it
        // again.
        activity.showLoadingDialog()
        // The consumer gets this task, which lets it reach the view model and its activity. The
        // password travels as the typed digits inside CheckTradePasswordRequest.
        RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
            .checkTradePassword(RequestBean.CheckTradePasswordRequest(password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CheckPasswordConsumer(this), FailedFlowable(activity))
    }
}
