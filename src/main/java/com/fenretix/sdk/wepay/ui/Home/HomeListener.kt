package com.fenretix.sdk.wepay.ui.Home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Watches the Home and recent-apps keys through the system's ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcast, whose "reason" extra names the key: "homekey" is a Home press, "recentapps" the
 * recent-apps (long Home) key.
 */
class HomeListener(private val context: Context) {

    interface OnHomePressedListener {
        fun onHomePressed()
        fun onHomeLongPressed()
    }

    /**
     * Null until set; key presses before then are dropped.
     */
    private var listener: OnHomePressedListener? = null
    /**
     * Guards stopWatch, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private var watching = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other reason, or none, is ignored.
            when (intent.getStringExtra("reason")) {
                "homekey" -> listener?.onHomePressed()
                "recentapps" -> listener?.onHomeLongPressed()
            }
        }
    }

    fun setOnHomePressedListener(listener: OnHomePressedListener) {
        this.listener = listener
    }

    fun startWatch() {
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // Not exported: the system's broadcast still arrives, other apps cannot fake a Home press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        watching = true
    }

    fun stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver)
            watching = false
        }
    }
}
