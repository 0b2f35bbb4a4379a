/*
 * A click shows the loading dialog and sends one request. On failure, FailedFlowable hides that
 * dialog and shows the message as a toast.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.view.View

import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** FindPasswordActivity's button: checks the typed id number with the server; AuthUserConsumer acts on the answer. */
class VerifyClickListener(val activity: FindPasswordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.showLoadingDialog()
        // The id number goes as the single map entry idCardNo, or an empty string when the field
        // is unset. The request runs on an IO thread, and its answer or error is handled on the
        // main thread.
        RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
            .authSingleIdCardNo(hashMapOf("idCardNo" to (activity.idNum.get() ?: "")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthUserConsumer(this), FailedFlowable(activity))
    }
}
