/*
 * Runs each pay business end to end the way a host app would. evoke gets a client token from the
 * stub wallet server, and the SDK opens its pay dialog or a prerequisite screen. The test then
 * types the password on the dialog's keypad, and the outcome arrives on WalletPayCallback as one
 * string in results. The helpers only wait on the looper and read views, so each test first
 * arranges the stub wallet's state (password, balance, cards, certificate, auth flag) and
 * afterwards checks the server's state. Screens the SDK starts are not launched by Robolectric, so
 * started picks their intent and builds them. tearDown turns balance-only off, destroys the
 * instance and stops the server.
 */
package com.fenretix.sdk.wepay.interfaces

import a.a.a.a.b.Constants
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.WalletServer
import stubserver.WalletState
import stubserver.await
import stubserver.installCert
import stubserver.viewWithText
import java.time.Duration

/** The pay jobs from WalletPay.evoke, the way a host app runs them, against the stub wallet server. */
@RunWith(RobolectricTestRunner::class)
class WalletPayJobsTest {
    /**
     * Each test instance starts its own stub server.
     */
    private val server = WalletServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private val results = ArrayList<String>()
    private lateinit var wallet: WalletState.Wallet
    private lateinit var host: AppCompatActivity
    private val pay get() = WalletPay.getInstance()

    @Before
    fun setUp() {
        // Gives the device a fixed ANDROID_ID and grants the storage permissions before init runs.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The stub server's address goes into the wepay.baseUrl system property, and the local
        // environment is chosen below, both before init.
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
        // Turns balance-only mode back off, since balanceOnlyEvokeTimeAndDeletedCertificate
        // enables it and the instance from getInstance is used again by the next test.
        pay.setOnlySupportBalance(false, arrayListOf())
        pay.destroy()
        server.stop()
    }

    /** Waits with the looper's clock running (the SDK's delayed posts fire meanwhile); a time-out tells the callbacks. */
    private fun until(what: String, done: () -> Boolean) = try { await(what, Duration.ofMillis(50), done = done) }
        catch (e: AssertionError) { throw AssertionError("${e.message}; callbacks $results") }

    private fun evoke(source: String, amount: Long) {
        // The token is bound to this wallet, business and amount in hundredths, so 1000 shows as ¥
        // 10.00 in the pay dialog.
        val token = server.state().createClientToken(wallet.walletId, source, amount).token
        pay.evoke("120140417", wallet.walletId, token, source)
    }

    private fun payDialog(): Dialog {
        // The keypad view is what tells the pay dialog apart from the alert dialogs shown in
        // between.
        until("the pay dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.layout_password_keyboard) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun typePassword(dialog: Dialog, digits: String) {
        val keypad = dialog.findViewById<View>(R.id.layout_password_keyboard)
        // Clicks one keypad key per digit, each found by its label.
        for (d in digits) viewWithText(keypad, d.toString())!!.performClick()
    }

    /** Evokes the business, types the password into the pay dialog and waits for the callback. */
    private fun pay(source: String, amount: Long, password: String = "123456"): String {
        evoke(source, amount)
        typePassword(payDialog(), password)
        until("the callback") { results.isNotEmpty() }
        // Consumes the first callback so that later checks in the same test only see newer ones.
        return results.removeAt(0)
    }

    private fun alert(message: String): AlertDialog {
        // Waits until the latest dialog is an AlertDialog that is showing and has exactly this
        // message.
        until("the dialog '$message'") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun <T : Activity> started(cls: Class<T>): T {
        var intent: Intent? = null
        until("${cls.simpleName} started") {
            // nextStartedActivity removes each intent it returns, so intents for other screens are
            // dropped while waiting, and once the match is found it is kept.
            intent = intent ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            intent != null
        }
        // The test builds the screen itself from the captured intent, because Robolectric does not
        // launch a started activity.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun card() = server.state().bindCard(wallet.walletId, "6222020200112233445", "13800138000")

    @Test
    fun rechargeIsPaidFromTheCardIntoTheBalance() {
        wallet.password = "123456"
        card()
        installCert(server, wallet.walletId)
        evoke("RECHARGE", 1000)
        val dialog = payDialog()
        // 1000 hundredths shows as ¥ 10.00, with two spaces after the sign. The card line is the
        // bank name plus the last four digits of 6222020200112233445.
        assertEquals("¥  10.00", dialog.findViewById<TextView>(R.id.amount).text.toString())
        assertEquals("工商银行(3445)", dialog.findViewById<TextView>(R.id.bank_num).text.toString())
        typePassword(dialog, "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE SUCCESS ]", results.toString())
        // Recharge moves money from the card into the balance, from 0 to 1000.
        assertEquals(1000L, wallet.balance)
    }

    @Test
    fun withdrawalIsPaidFromTheBalanceToTheCard() {
        wallet.password = "123456"
        wallet.balance = 5000
        card()
        installCert(server, wallet.walletId)
        assertEquals("WITHHOLDING SUCCESS ", pay("WITHHOLDING", 2000))
        // Withdrawal takes from the balance: 5000 - 2000 = 3000.
        assertEquals(3000L, wallet.balance)
    }

    @Test
    fun transferAndRedPacketArePaidFromTheBalance() {
        wallet.password = "123456"
        wallet.balance = 5000
        card()
        installCert(server, wallet.walletId)
        evoke("TRANSFER", 1500)
        val dialog = payDialog()
        // With 5000 in the balance covering 1500, the dialog offers the balance and shows it as
        // ¥50.00.
        assertEquals("余额  (剩余¥50.00)", dialog.findViewById<TextView>(R.id.bank_num).text.toString())
        typePassword(dialog, "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("TRANSFER SUCCESS ", results.removeAt(0))
        assertEquals("REDPACKET SUCCESS ", pay("REDPACKET", 500))
        // Both payments come out of the balance: 5000 - 1500 - 500 = 3000, with nothing taken from
        // the card.
        assertEquals(3000L, wallet.balance)
    }

    @Test
    fun wrongPasswordNotEnoughBalanceAndMissingCardOpenTheirDialogs() {
        wallet.password = "123456"
        val card = card()
        installCert(server, wallet.walletId)
        // wrong password: retry reloads the pay dialog
        evoke("RECHARGE", 1000)
        typePassword(payDialog(), "111111")
        // The wrong-password alert's left button reopens the pay dialog for another try.
        alert("支付密码错误，您还可以输入4次").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        typePassword(payDialog(), "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("RECHARGE SUCCESS ", results.removeAt(0))
        // the balance fell below the amount after the dialog opened: OK reloads, now paid by card
        wallet.balance = 5000
        evoke("TRANSFER", 3000)
        val balanceDialog = payDialog()
        // The balance drops after the dialog chose it, so the payment is refused with 余额不足. That
        // alert's right button reloads the dialog, which now offers the card.
        wallet.balance = 1000
        typePassword(balanceDialog, "123456")
        alert("余额不足").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val cardDialog = payDialog()
        assertEquals("工商银行(3445)", cardDialog.findViewById<TextView>(R.id.bank_num).text.toString())
        typePassword(cardDialog, "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("TRANSFER SUCCESS ", results.removeAt(0))
        // The card paid, so the balance stays at 1000.
        assertEquals(1000L, wallet.balance)
        // withdrawing more than the balance fails
        assertEquals("WITHHOLDING FAIL 余额不足", pay("WITHHOLDING", 2000))
        // the card was unbound meanwhile: 绑卡 opens the password check for adding one
        evoke("REDPACKET", 5000)
        val redDialog = payDialog()
        // The card list is emptied after the dialog opened, so paying gets the bind-card alert.
        // Its right button opens CheckPwdActivity with sourceType 1.
        wallet.cards.clear()
        typePassword(redDialog, "123456")
        alert("请先绑定银行卡").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, started(CheckPwdActivity::class.java).intent.getIntExtra("sourceType", 0))
        // the same card bound twice
        server.state().bindCard(wallet.walletId, card.cardNo, card.phone)
        val add = Robolectric.buildActivity(AddBankCardActivity::class.java,
            Intent(app, AddBankCardActivity::class.java).putExtra("businessCode", "RECHARGE")).setup().get()
        // The agreement box is ticked first; SdkScreensTest shows the add button stays disabled
        // until then.
        add.findViewById<View>(R.id.iv_check).performClick()
        add.findViewById<EditText>(R.id.card_number).setText(card.cardNo)
        add.findViewById<EditText>(R.id.phone).setText(card.phone)
        add.findViewById<View>(R.id.add).performClick()
        alert("该银行卡已绑定")
        // Neither the refused red packet nor the duplicate card changed the balance.
        assertEquals(1000L, wallet.balance)
    }

    @Test
    fun aDeviceWithoutCertificateInstallsOneAndTheBusinessGoesOn() {
        wallet.password = "123456"
        card()
        // No certificate was installed, so evoke opens CertificateActivity instead of the pay
        // dialog.
        evoke("RECHARGE", 1000)
        started(CertificateActivity::class.java).findViewById<View>(R.id.authentication).performClick()
        val auth = started(AuthenticationActivity::class.java)
        auth.findViewById<EditText>(R.id.ed_id_num).setText(wallet.idCardNo)
        // The code is the one the stub server last sent by SMS.
        auth.findViewById<EditText>(R.id.msg_code).setText(server.state().lastSms().code)
        auth.findViewById<View>(R.id.install).performClick()
        alert("数字证书安装成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Installing leaves a private key in Constants, and the business then goes on to the pay
        // dialog.
        assertTrue(Constants.privateKey.isNotEmpty())
        typePassword(payDialog(), "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE SUCCESS ]", results.toString())
        assertEquals(1000L, wallet.balance)
    }

    @Test
    fun aWrongSmsCodeRefusesTheCertificateWithTheServersCause() {
        evoke("RECHARGE", 1000)
        started(CertificateActivity::class.java).findViewById<View>(R.id.authentication).performClick()
        val auth = started(AuthenticationActivity::class.java)
        auth.findViewById<EditText>(R.id.ed_id_num).setText(wallet.idCardNo)
        // Builds a code that always differs from the sent one: add one, wrap at a million and pad
        // to six digits, so 000041 becomes 000042 and 999999 becomes 000000.
        auth.findViewById<EditText>(R.id.msg_code).setText("%06d".format((server.state().lastSms().code.toInt() + 1) % 1_000_000))
        auth.findViewById<View>(R.id.install).performClick()
        // The refusal shows the server's cause as a toast.
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
    }

    @Test
    fun identityCheckComesBeforeTheBusiness() {
        wallet.password = "123456"
        // With this flag set, evoke starts AuthenticationActivity before the business.
        wallet.needsUserAuth = true
        card()
        installCert(server, wallet.walletId)
        evoke("RECHARGE", 1000)
        val auth = started(AuthenticationActivity::class.java)
        auth.findViewById<View>(R.id.send).performClick()
        // Waits for the send button to disable, the sign that the code was requested, before
        // reading lastSms.
        until("the sms code") { !auth.findViewById<View>(R.id.send).isEnabled }
        auth.findViewById<EditText>(R.id.ed_id_num).setText(wallet.idCardNo)
        auth.findViewById<EditText>(R.id.msg_code).setText(server.state().lastSms().code)
        auth.findViewById<View>(R.id.install).performClick()
        typePassword(payDialog(), "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE SUCCESS ]", results.toString())
        // Passing the check clears the flag on the server.
        assertFalse(wallet.needsUserAuth)
        assertEquals(1000L, wallet.balance)
    }

    @Test
    fun firstPasswordIsSetTwiceThenTheBusinessGoesOn() {
        // The wallet has no password yet, so evoke opens SetPwdActivity.
        card()
        installCert(server, wallet.walletId)
        evoke("RECHARGE", 1000)
        val setPwd = started(SetPwdActivity::class.java)
        val input = setPwd.findViewById<EditText>(R.id.password)
        fun enter(pwd: String, message: String) {
            input.setText(pwd)
            // Each full entry is waited on through the prompt it leads to.
            until(message) { setPwd.findViewById<TextView>(R.id.message).text.toString() == message }
        }
        enter("135790", "请再次确认新密码")
        // A second entry that differs sends the screen back to the first prompt, shows the
        // mismatch error and empties the field.
        enter("999999", "请设置新密码")
        assertEquals("两次输入密码不一致，请重新输入", setPwd.findViewById<TextView>(R.id.error_msg).text.toString())
        assertEquals("", input.text.toString())
        enter("135790", "请再次确认新密码")
        // The matching second entry sets the password; what is waited on next is the pay dialog
        // opening.
        input.setText("135790")
        typePassword(payDialog(), "135790")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE SUCCESS ]", results.toString())
        // The server now holds the new password.
        assertEquals("135790", wallet.password)
    }

    @Test
    fun balanceOnlyEvokeTimeAndDeletedCertificate() {
        wallet.password = "123456"
        wallet.balance = 5000
        installCert(server, wallet.walletId)
        // Balance only for TRANSFER, and no card is bound: the dialog hides its payment choice.
        pay.setOnlySupportBalance(true, arrayListOf("TRANSFER"))
        evoke("TRANSFER", 2000)
        val dialog = payDialog()
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.choose).visibility)
        typePassword(dialog, "123456")
        until("the callback") { results.isNotEmpty() }
        assertEquals("[TRANSFER SUCCESS ]", results.toString())
        assertEquals(3000L, wallet.balance)
        // The evoke time is a text starting with the transfer token-check label; the assertion
        // message prints it on failure.
        assertTrue(pay.getEvokeTime(), pay.getEvokeTime().startsWith("转账业务的验证token网络请求时间:"))
        // After the certificate is deleted for this wallet, the next evoke goes back to
        // CertificateActivity.
        assertTrue(pay.deleteCer(app, "120140417", wallet.walletId))
        evoke("TRANSFER", 100)
        started(CertificateActivity::class.java)
    }

    @Test
    fun aTamperedAnswerIsRefused() {
        wallet.password = "123456"
        installCert(server, wallet.walletId)
        // A tampered answer fails the business with 验签失败 before any dialog opens, and so does an
        // answer with no signature.
        server.tamperNextAnswer()
        evoke("RECHARGE", 1000)
        until("the callback") { results.isNotEmpty() }
        assertEquals("[RECHARGE FAIL 验签失败]", results.toString())
        server.unsignNextAnswer()
        evoke("RECHARGE", 1000)
        until("the second callback") { results.size == 2 }
        assertEquals("RECHARGE FAIL 验签失败", results[1])
    }
}
