package com.welmebex.wepay.net.rxjava

import android.app.Activity
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.google.gson.JsonParser
import com.welmebex.wepay.utlis.ToastUtil
import io.reactivex.functions.Consumer
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

/** Ends the screen's loading dialog and toasts why a merchant-server call failed. */
open class FailedFlowable(private val activity: Activity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        (activity as? BaseActivity)?.hideLoadingDialog()
        val cause = (e as? HttpException)?.response()?.errorBody()?.string()?.let {
            try {
                JsonParser().parse(it).asJsonObject.get("cause")?.asString
            } catch (x: Exception) {
                null
            }
        }
        ToastUtil.showToast(activity.applicationContext, cause ?: e.message ?: e.toString())
    }
}
