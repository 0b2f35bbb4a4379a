package com.welmebex.wepay.net.rxjava

import android.app.Activity
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.utlis.ToastUtil
import io.reactivex.functions.Consumer

/** Ends the screen's loading dialog and toasts why a merchant-server call failed. */
open class FailedFlowable(private val activity: Activity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        (activity as? BaseActivity)?.hideLoadingDialog()
        // Prefers the SDK's cause text, then the message, then toString.
        ToastUtil.showToast(activity.applicationContext, ExternalFlowable.cause(e) ?: e.message ?: e.toString())
    }
}
