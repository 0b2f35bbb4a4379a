/*
 * Checks how each of the four result consumers turns a server pay result into either one
 * WalletPayCallback call or an alert dialog. Every test builds results with a local helper and
 * passes them to accept in order. It then compares the callback strings gathered in calls. For
 * codes that open a dialog, it reads the dialog's text and buttons, taps the right button, and
 * checks which screen starts and with which business code. setUp gives the WalletPay instance a
 * real activity and the recording callback, and tearDown calls destroy on it after each test.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each pay result consumer maps the server's statuses and error codes to the callback or a dialog. */
@RunWith(RobolectricTestRunner::class)
class ResultConsumersTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var walletPay: WalletPay
    /**
     * One entry per callback, as "source status errorMessage". An empty message leaves a trailing
     * space, as in "RECHARGE PROCESS ", while a null one would read "null", so the expected lists
     * also pin down which message is passed.
     */
    private val calls = ArrayList<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        walletPay = WalletPay.getInstance()
        walletPay.init(activity)
        walletPay.walletPayCallback = object : WalletPay.WalletPayCallback {
            override fun callback(source: String?, status: String?, errorMessage: String?) {
                calls.add("$source $status $errorMessage")
            }
        }
    }

    @After
    fun tearDown() = walletPay.destroy()

    /** The dialog just shown, as "message|left|right" (left "-" when hidden). */
    private fun dialog(): String {
        // Runs the main looper's pending work so that a dialog the consumer posted is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        val left = d.getButton(DialogInterface.BUTTON_NEGATIVE)
        return d.findViewById<TextView>(android.R.id.message)!!.text.toString() + "|" +
            (if (left.visibility == View.VISIBLE) left.text else "-") + "|" +
            d.getButton(DialogInterface.BUTTON_POSITIVE).text
    }

    /** Taps the shown dialog's right button and returns the business code of the screen it opened. */
    private fun confirm(screen: Class<*>, requestCode: Int = -1): String? {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the next activity the test activity started, so each confirm consumes one start.
        // The default request code -1 is the one expected for the password recovery screen, while
        // CheckPwdActivity is expected with 120 from transfers and 100 from red packets.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        return started.intent.getStringExtra("businessCode")
    }

    @Test
    fun depositStatusesAndCodes() {
        val c = DepositResultConsumer(walletPay, activity)
        // Builds a result with the given status, order status and code. The two fixed texts
        // differ, so each expected string shows which of them a branch reports.
        fun r(status: String, order: String = "", code: String = "") =
            Beans.DepositResult(status, code, 0, "余额不足", "银行拒绝", order)
        c.accept(r("SUCCESS", "FAIL"))
        c.accept(r("SUCCESS", "PROCESS"))
        c.accept(r("SUCCESS", "CANCEL"))
        c.accept(r("SUCCESS", "SUCCESS"))
        // An unknown order status is reported as CANCEL with the fifth text, and a FAIL status
        // with an unlisted code as CANCEL with the fourth.
        c.accept(r("SUCCESS", "OTHER"))
        c.accept(r("FAIL", code = "EJ0000999"))
        assertEquals(listOf("RECHARGE FAIL 余额不足", "RECHARGE PROCESS ", "RECHARGE CANCEL ",
            "RECHARGE SUCCESS ", "RECHARGE CANCEL 银行拒绝", "RECHARGE CANCEL 余额不足"), calls)

        // This code opens a retry or forgot-password dialog instead of calling back, so calls
        // stays at six.
        c.accept(r("FAIL", code = "EJ0000302"))
        assertEquals("银行拒绝|重试|忘记密码", dialog())
        assertEquals("RECHARGE", confirm(FindPasswordActivity::class.java))
        assertEquals(6, calls.size)
    }

    @Test
    fun transferStatusesAndCodes() {
        val c = TransferResultConsumer(walletPay, activity)
        fun r(status: String, transfer: String = "", code: String = "", error: String = "") =
            Beans.TransferResult(status, code, 0, error, "密码错误", transfer)
        // Here a failed transfer reports its own error text, while an unknown status and an
        // unlisted code both report FAIL with the fifth text; SEND counts as SUCCESS.
        c.accept(r("SUCCESS", "FAIL", error = "对方账户异常"))
        c.accept(r("SUCCESS", "PROCESS"))
        c.accept(r("SUCCESS", "SEND"))
        c.accept(r("SUCCESS", "OTHER"))
        c.accept(r("FAIL", code = "EJ0000999"))
        assertEquals(listOf("TRANSFER FAIL 对方账户异常", "TRANSFER PROCESS ", "TRANSFER SUCCESS ",
            "TRANSFER FAIL 密码错误", "TRANSFER FAIL 密码错误"), calls)

        c.accept(r("FAIL", code = "EJ0000302"))
        assertEquals("密码错误|重试|忘记密码", dialog())
        assertEquals("TRANSFER", confirm(FindPasswordActivity::class.java))
        // EJ0000120 shows a single-button dialog, and EJ0000121 a two-button one whose right
        // button opens CheckPwdActivity with request code 120. None of the three dialog codes adds
        // a callback.
        c.accept(r("FAIL", code = "EJ0000120"))
        assertEquals("密码错误|-|确定", dialog())
        c.accept(r("FAIL", code = "EJ0000121"))
        assertEquals("密码错误|确定|绑卡", dialog())
        assertEquals("TRANSFER", confirm(CheckPwdActivity::class.java, 120))
        assertEquals(5, calls.size)
    }

    @Test
    fun withdrawStatusesAndCodes() {
        val c = WithdrawResultConsumer(walletPay, activity)
        fun r(status: String, state: String = "", code: String = "", error: String = "") =
            Beans.WithdrawResult(status, code, 0, error, "银行维护", state)
        // For withdrawals an order-status FAIL reports the fifth text and CANCEL the fourth, and
        // an unknown status or an unlisted code becomes FAIL rather than CANCEL.
        c.accept(r("SUCCESS", "FAIL"))
        c.accept(r("SUCCESS", "PROCESS"))
        c.accept(r("SUCCESS", "CANCEL", error = "用户撤销"))
        c.accept(r("SUCCESS", "SUCCESS"))
        c.accept(r("SUCCESS", "OTHER"))
        c.accept(r("FAIL", code = "EJ0000999"))
        assertEquals(listOf("WITHHOLDING FAIL 银行维护", "WITHHOLDING PROCESS ", "WITHHOLDING CANCEL 用户撤销",
            "WITHHOLDING SUCCESS ", "WITHHOLDING FAIL 银行维护", "WITHHOLDING FAIL 银行维护"), calls)

        c.accept(r("FAIL", code = "EJ0000302"))
        assertEquals("银行维护|重试|忘记密码", dialog())
        assertEquals("WITHHOLDING", confirm(FindPasswordActivity::class.java))
        assertEquals(6, calls.size)
    }

    @Test
    fun redPacketStatusesAndCodes() {
        val c = RedEnvelopeResultConsumer(walletPay, activity)
        fun r(status: String, order: String = "", code: String = "") =
            Beans.RedEnvelopeResult(status, code, 0, "", "红包已过期", order)
        // The fourth text is empty here, so every failure message seen comes from the fifth. The
        // flow otherwise matches transfers, except that CheckPwdActivity is expected with request
        // code 100.
        c.accept(r("SUCCESS", "FAIL"))
        c.accept(r("SUCCESS", "PROCESS"))
        c.accept(r("SUCCESS", "SEND"))
        c.accept(r("SUCCESS", "OTHER"))
        c.accept(r("FAIL", code = "EJ0000999"))
        assertEquals(listOf("REDPACKET FAIL 红包已过期", "REDPACKET PROCESS ", "REDPACKET SUCCESS ",
            "REDPACKET FAIL 红包已过期", "REDPACKET FAIL 红包已过期"), calls)

        c.accept(r("FAIL", code = "EJ0000302"))
        assertEquals("红包已过期|重试|忘记密码", dialog())
        assertEquals("REDPACKET", confirm(FindPasswordActivity::class.java))
        c.accept(r("FAIL", code = "EJ0000120"))
        assertEquals("红包已过期|-|确定", dialog())
        c.accept(r("FAIL", code = "EJ0000121"))
        assertEquals("红包已过期|确定|绑卡", dialog())
        assertEquals("REDPACKET", confirm(CheckPwdActivity::class.java, 100))
        assertEquals(5, calls.size)
    }
}
