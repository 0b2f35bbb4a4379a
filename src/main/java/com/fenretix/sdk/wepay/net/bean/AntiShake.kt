package com.fenretix.sdk.wepay.net.bean

import android.os.SystemClock

/** Refuses a second tap on the same key (a view id or a name) within one second. */
object AntiShake {
    private const val INTERVAL = 1000L
    private val lastTimes = HashMap<Any, Long>()

    /** True when the tap is refused. */
    fun check(key: Any): Boolean {
        // elapsedRealtime is monotonic, so changing the wall clock neither reopens nor blocks
        // taps.
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        if (last != null && now - last < INTERVAL) {
            return true
        }
        // Only accepted taps are recorded; a refused tap does not extend the window.
        lastTimes[key] = now
        return false
    }
}
