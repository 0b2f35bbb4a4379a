package com.fenretix.sdk.wepay.utlis

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast

object AntiHijackingUtil {
    private const val DELAY = 500L

    /**
     * Called when a screen pauses without Back or Home: if shortly after the app is no longer in
     * the foreground, another app covered it, and the user is warned.
     */
    fun checkActivity(activity: Activity) {
        // The application context is kept so that the delayed check does not hold on to the screen
        // that paused.
        val context = activity.applicationContext
        // The delay lets the system update this process's importance after the pause, before it is
        // checked.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isForeground(context)) {
                val name = context.applicationInfo.loadLabel(context.packageManager)
                Toast.makeText(context, "${name}已进入后台运行，请注意支付安全", Toast.LENGTH_LONG).show()
            }
        }, DELAY)
    }

    private fun isForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // When this process is not listed, it counts as being in the foreground and no warning is
        // shown.
        val process = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() } ?: return true
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
