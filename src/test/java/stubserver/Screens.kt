package stubserver

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Test helpers shared by the classes that drive screens against the stand-in servers. */

/** The device certificate [server] issues for [walletId], where the SDK keeps it (WalletPay.initFile's path). */
fun installCert(server: WalletServer, walletId: String) {
    // The Android id goes into both the certificate and its file name.
    val deviceNo = SystemUtils.getAndroidId(RuntimeEnvironment.getApplication())
    // The directory name is two SHA-256 hex strings joined, one of them per wallet.
    val dir = File(Environment.getExternalStorageDirectory(), SHA256Utils.getSHA256StrJava("pay_sdk") +
        SHA256Utils.getSHA256StrJava("wallet_${walletId}_sdk"))
    dir.mkdirs()
    File(dir, SHA256Utils.getSHA256StrJava("samplepay_${deviceNo}sdk")).writeBytes(server.issueCert(deviceNo, walletId))
}

/**
 * Idles the main looper, moving its clock on by [step] each round, until [done] holds (Rx io() work runs on other
 * threads meanwhile); fails after [timeout].
 */
fun await(what: String = "condition", step: Duration = Duration.ZERO, timeout: Duration = Duration.ofSeconds(20),
          done: () -> Boolean) {
    // The timeout is wall-clock time, since the awaited work runs on other threads.
    val end = System.currentTimeMillis() + timeout.toMillis()
    while (true) {
        // With a zero step only tasks already due run. A non-zero step also moves the clock so
        // delayed posts fire.
        shadowOf(Looper.getMainLooper()).run { if (step.isZero) idle() else idleFor(step) }
        // Checked after idling, so results posted back to the main thread count. One check always
        // runs before a timeout fails.
        if (done()) return
        if (System.currentTimeMillis() >= end) fail("timed out waiting for $what")
        // Gives other threads time to post their results.
        Thread.sleep(20)
    }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * Depth first, returning the first exact match or null.
 */
fun viewWithText(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { viewWithText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** All texts on screen, depth first. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
