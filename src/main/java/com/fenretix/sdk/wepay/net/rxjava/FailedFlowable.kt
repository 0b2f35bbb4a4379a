package com.fenretix.sdk.wepay.net.rxjava

import android.app.Activity

import com.fenretix.sdk.wepay.ui.base.BaseActivity

/**
 * Error handler of a screen's request: hides the screen's loading dialog, then shows the error.
 */
open class FailedFlowable(private val activity: Activity) : ExternalFlowable(activity) {
    /**
     * Hides the dialog before the toast; an activity that is not a BaseActivity only gets the
     * toast.
     */
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        (activity as? BaseActivity)?.hideLoadingDialog()
        super.accept(e)
    }
}
