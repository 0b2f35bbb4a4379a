package com.minelin.wahu.ui.me.webox

import a.a.a.a.b.a_2
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AntiShake
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.welmebex.wepay.constant.Constants
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.MerchantService
import stubserver.WalletServer
import stubserver.WalletState
import java.io.File

/**
 * The wallet and merchant stand-ins in-process, a wallet holding 123.45 yuan with a card (password 123456), the
 * app pointed at them (the SDK through its "local" environment).
 */
class WalletServers : AutoCloseable {
    val server: WalletServer = WalletServer().start()
    val wallet: WalletState.Wallet = server.state().createWallet("张三", "110101199001011234", "13800000000")

    init {
        MerchantService(server).attach()
        wallet.balance = 12345
        wallet.password = "123456"
        server.state().bindCard(wallet.walletId, "6222020000001234", "13800000000")
        Constants.walletId = wallet.walletId
        Constants.baseUrl = server.baseUrl()
        Constants.environment = "local"
        System.setProperty("wepay.baseUrl", server.baseUrl())
        a_2.a = ""
        // taps of earlier tests must not count as the first of a double tap
        (AntiShake::class.java.getDeclaredField("lastTimes").apply { isAccessible = true }.get(AntiShake) as MutableMap<*, *>).clear()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The device certificate, where the SDK keeps it. */
    fun installCert(context: Context = RuntimeEnvironment.getApplication()) {
        val deviceNo = SystemUtils.getAndroidId(context)
        val dir = File(Environment.getExternalStorageDirectory().path + "/" + SHA256Utils.getSHA256StrJava("pay_sdk")
                + SHA256Utils.getSHA256StrJava("wallet_" + wallet.walletId + "_sdk"))
        dir.mkdirs()
        File(dir, SHA256Utils.getSHA256StrJava("samplepay_" + deviceNo + "sdk"))
            .writeBytes(server.issueCert(deviceNo, wallet.walletId))
    }

    override fun close() {
        server.stop()
        WalletPay.getInstance().destroy()
    }
}

/** Idles the main looper until [done] holds (Rx io() work runs on other threads meanwhile). */
fun await(what: String = "condition", done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out waiting for $what")
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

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
