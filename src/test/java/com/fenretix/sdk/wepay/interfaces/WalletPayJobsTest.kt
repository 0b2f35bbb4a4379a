package com.fenretix.sdk.wepay.interfaces

import a.a.a.a.b.a_2
import android.Manifest
import android.app.Dialog
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.WalletServer
import stubserver.WalletState
import java.io.File

/** The pay jobs from WalletPay.evoke, the way a host app runs them, against the stub wallet server. */
@RunWith(RobolectricTestRunner::class)
class WalletPayJobsTest {
    private val server = WalletServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private val results = ArrayList<String>()
    private lateinit var wallet: WalletState.Wallet
    private lateinit var host: AppCompatActivity
    private val pay get() = WalletPay.getInstance()

    @Before
    fun setUp() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        System.setProperty("wepay.baseUrl", server.baseUrl())
        wallet = server.state().createWallet("张三", "110101199001011234", "13800138000")
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        pay.setEnvironment("local")
        pay.init(host)
        pay.walletPayCallback = object : WalletPay.WalletPayCallback {
            override fun callback(source: String?, status: String?, errorMessage: String?) {
                results.add("$source $status $errorMessage")
            }
        }
    }

    @After
    fun tearDown() {
        pay.destroy()
        server.stop()
    }

    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "waited for $what; callbacks $results" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The device certificate as the SDK keeps it (WalletPay.initFile's path). */
    private fun installCert() {
        val dir = File(Environment.getExternalStorageDirectory(), SHA256Utils.getSHA256StrJava("pay_sdk") +
            SHA256Utils.getSHA256StrJava("wallet_${wallet.walletId}_sdk"))
        dir.mkdirs()
        File(dir, SHA256Utils.getSHA256StrJava("samplepay_a1b2c3d4sdk")).writeBytes(server.issueCert("a1b2c3d4", wallet.walletId))
    }

    private fun evoke(source: String, amount: Long) {
        val token = server.state().createClientToken(wallet.walletId, source, amount).token
        pay.evoke("120140417", wallet.walletId, token, source)
    }

    private fun viewWithText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { viewWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun payDialog(): Dialog {
        until("the pay dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.layout_password_keyboard) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun typePassword(dialog: Dialog, digits: String) {
        val keypad = dialog.findViewById<View>(R.id.layout_password_keyboard)
        for (d in digits) viewWithText(keypad, d.toString())!!.performClick()
    }

    @Test
    fun rechargeIsPaidFromTheCardIntoTheBalance() {
        wallet.password = "123456"
        server.state().bindCard(wallet.walletId, "6222020200112233445", "13800138000")
        installCert()
        evoke("RECHARGE", 1000)
        val dialog = payDialog()
        assertEquals("¥  10.00", dialog.findViewById<TextView>(R.id.amount).text.toString())
        typePassword(dialog, "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE SUCCESS ]", results.toString())
        assertEquals(1000L, wallet.balance)
    }
}
