package com.fenretix.sdk.wepay.utlis

import a.a.a.a.a.b.Base64Util
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Sizes are in pixels from the context's display metrics, not in density-independent units.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/** Base64 of an image's bytes. */
fun encodeImage(bytes: ByteArray): String = Base64Util.encode(bytes)

/** Asks with the SDK's two-button dialog; the right button runs onConfirm, the left one only closes. */
fun confirm(activity: Activity, message: String, cancelText: String, confirmText: String, onConfirm: () -> Unit) {
    val dialog = Alert2ChooseDialog()
    dialog.showMessage(activity, message, cancelText, confirmText)
    // Only the confirm listener is set. The result string the dialog passes is ignored.
    dialog.setOnConfirmClickListener(object : Alert2ChooseDialog.OnConfirmClickListener {
        override fun confirm(result: String) {
            onConfirm()
        }
    })
}

/** Runs block on the main thread after delay milliseconds. */
fun setTimeout(delay: Long, block: () -> Unit) {
    // The delay counts from this call, and block runs on the main thread even when the caller is
    // on another thread.
    Handler(Looper.getMainLooper()).postDelayed(block, delay)
}

/**
 * Sends a request of the wallet API on the io scheduler and hands its answer to success on the
 * main thread; a failure hides the screen's loading dialog, is shown to the user, then goes to error.
 */
fun <T> sendApiRequest(
    activity: BaseActivity,
    request: (WepayApi) -> Flowable<T>,
    success: (T) -> Unit,
    error: (Throwable) -> Unit
) {
    // The API service is created from the application context for every request.
    request(RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { success(it) }, object : FailedFlowable(activity) {
            override fun accept(e: Throwable) {
                // The base handling runs first, so the loading dialog is hidden and the failure is
                // shown before error is called.
                super.accept(e)
                error(e)
            }
        })
}
