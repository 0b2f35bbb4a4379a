package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity

/** Named by HtcjActivity (it only constructs one); nothing starts it. */
class SuccessActivity : Activity()
