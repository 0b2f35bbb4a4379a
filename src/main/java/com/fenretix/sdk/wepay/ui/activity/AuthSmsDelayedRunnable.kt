package com.fenretix.sdk.wepay.ui.activity

/** Posted by CertificateActivity once the SMS was sent: takes its loading dialog away. */
class AuthSmsDelayedRunnable(private val activity: CertificateActivity) : Runnable {
    /**
     * Must run on the main thread, because it touches the activity's dialog.
     */
    override fun run() {
        activity.hideLoadingDialog()
    }
}
