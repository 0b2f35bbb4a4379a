package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button

import com.fenretix.sdk.wepay.R

/**
 * The resend countdown on the `send` button: each message shows the seconds left and posts the
 * next one a second later; at 0 the button offers to send again.
 */
class AuthenticationPhoneHandle(private val activity: AuthenticationPhoneActivity) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        val send = activity.findViewById<Button>(R.id.send)
        // msg.what is the seconds left: starting at 60 shows 60s, 59s … 1s, then the resend text
        // one second later.
        if (msg.what > 0) {
            send.text = "${msg.what}s"
            // Each step posts the next, so the countdown stops only when this handler's pending
            // messages are removed.
            sendEmptyMessageDelayed(msg.what - 1, 1000)
        } else {
            send.text = activity.getString(R.string.send_kaptcha_again)
            send.setTextColor(Color.parseColor("#1494fc"))
            send.isEnabled = true
        }
    }
}
