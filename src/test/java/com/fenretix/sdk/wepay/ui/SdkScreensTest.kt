/*
 * Opens each SDK screen straight from an intent like the one its caller builds and checks its
 * first state. It then drives the pay dialog's keypad through to the encrypted request that the
 * dialog sends. No wallet server is used: Constants.baseUrl points at a plain local socket, and
 * the keypad test reads one request from it. open builds each activity with the given extras and
 * then lets the main looper run for 200 ms so posted work settles. setUp and tearDown swap the
 * static Constants values and the WalletPay instance in and out around every test.
 */
package com.fenretix.sdk.wepay.ui

import a.a.a.a.b.Constants
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.H5Activity
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText
import com.sensetime.liveness.silent.SilentLivenessActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.text
import stubserver.viewWithText
import java.net.ServerSocket
import java.security.KeyPairGenerator
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/** The SDK's screens open from their callers' intents; the pay dialog's keypad builds the password. */
@RunWith(RobolectricTestRunner::class)
class SdkScreensTest {
    private lateinit var host: AppCompatActivity
    /**
     * Port 0 lets the system pick a free port; only the keypad test's thread serves this socket.
     */
    private val server = ServerSocket(0)
    /**
     * Saved so that tearDown can restore the global base URL after the test.
     */
    private val baseUrl = Constants.baseUrl

    @Before
    fun setUp() {
        Constants.baseUrl = "http://127.0.0.1:${server.localPort}/"
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        WalletPay.getInstance().init(host)
        WalletPay.getInstance().walletPayCallback = object : WalletPay.WalletPayCallback {
            override fun callback(source: String?, status: String?, errorMessage: String?) {}
        }
    }

    @After
    fun tearDown() {
        WalletPay.getInstance().destroy()
        // Static settings this class changes are put back, since Constants outlives each test.
        Constants.isRandomKeyboard = false
        Constants.baseUrl = baseUrl
        server.close()
    }

    /**
     * Advances the main looper clock by 200 ms, running the posted and delayed tasks that fall due
     * in that time.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(host, cls)
        // Only String, Int, Long and Boolean extras are put; a value of any other type is skipped
        // without error.
        for ((k, v) in extras) when (v) {
            is String -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            is Boolean -> intent.putExtra(k, v)
        }
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return activity
    }

    private fun Activity.title() = findViewById<Toolbar>(R.id.toolbar).title?.toString()

    @Test
    fun eachScreenOpensFromItsCallersIntent() {
        val code = AuthType.RECHARGE.name
        // The settings and bank card screens open with only a start time extra.
        assertTrue(open(SettingActivity::class.java, "startTime" to 1L).findViewById<View>(R.id.rl_update).isShown)
        assertTrue(open(BankCardActivity::class.java, "startTime" to 1L).findViewById<View>(R.id.add).isShown)

        val check = open(CheckPwdActivity::class.java, "sourceType" to 2)
        assertEquals("身份认证", check.title())
        // The sourceType extra ends up as the type in the screen's bound data.
        assertEquals(2, check.binding!!.data!!.type)

        val add = open(AddBankCardActivity::class.java, "toolBarTitle" to "添加银行卡", "businessCode" to code, "isBankCardActivity" to true)
        assertEquals("添加银行卡", add.title())
        // The add button stays off until the agreement box is ticked.
        assertFalse(add.findViewById<Button>(R.id.add).isEnabled)
        add.findViewById<View>(R.id.iv_check).performClick()
        settle()
        assertTrue("agreement checked, the button is live", add.findViewById<Button>(R.id.add).isEnabled)
        add.findViewById<EditText>(R.id.phone).setText("13800000000")
        // Text typed in the field flows into the bound phone value.
        assertEquals("13800000000", add.binding!!.data!!.phone.get())

        val phone = open(AuthenticationPhoneActivity::class.java, "isAdd" to true, "bindCardId" to "b1",
            "phoneNumber" to "13812345678", "bankName" to "6222", "businessCode" to code)
        // The number is masked to its first three and last four digits, so 13812345678 shows as
        // 138****5678.
        assertEquals("接收验证码:138****5678", phone.text(R.id.mobile))
        assertFalse(phone.findViewById<Button>(R.id.send).isEnabled)
        // The send button starts disabled while a countdown runs, and one second later it reads
        // 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", phone.text(R.id.send))
        phone.findViewById<EditText>(R.id.msg_code).setText("123456")
        assertEquals("123456", phone.msgCode.get())

        assertEquals("你已添加银行储蓄卡", open(ResultActivity::class.java, "contentText" to "你已添加银行储蓄卡").text(R.id.content))
        val setPwd = open(SetPwdActivity::class.java, "businessCode" to code)
        assertEquals("请设置新密码", setPwd.text(R.id.message))
        setPwd.findViewById<EditText>(R.id.password).setText("123456")
        // Six digits complete the entry. The 1200 ms lets the switch to the confirm prompt run,
        // and that switch also empties the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals("a full entry reaches onPasswordComplete", "请再次确认新密码", setPwd.text(R.id.message))
        assertEquals("", setPwd.text(R.id.password))

        val find = open(FindPasswordActivity::class.java, "businessCode" to code)
        find.findViewById<EditText>(R.id.id_num).setText("110101199001011234")
        assertEquals("110101199001011234", find.idNum.get())

        val cert = open(CertificateActivity::class.java, "toolBarTitle" to "安装数字证书",
            "currentBusinessCode" to AuthType.VERIFY_CERT.name, "businessCode" to code)
        assertTrue(cert.findViewById<View>(R.id.authentication).isShown)

        Constants.nameDesc = "*三"
        val auth = open(AuthenticationActivity::class.java, "toolBarTitle" to "身份认证", "businessCode" to code,
            "currentBusinessCode" to code, "isPassword" to true, "isLiveDetect" to false)
        // The toolbar shows 充值 for the RECHARGE business even though the toolBarTitle extra says
        // 身份认证.
        assertEquals("充值", auth.title())
        // The name line shows Constants.nameDesc as set above.
        assertEquals("*三", auth.text(R.id.name))

        val live = arrayOf("toolBarTitle" to "活体认证", "businessCode" to code, "currentBusinessCode" to code, "isPassword" to true)
        val face = open(FaceActivity::class.java, *live)
        assertTrue(face.findViewById<View>(R.id.tv_start_hint).isShown)
        face.findViewById<View>(R.id.btn_bottom).performClick()
        // The start button opens the liveness screen from the library.
        assertEquals(SilentLivenessActivity::class.java.name, shadowOf(face).nextStartedActivity.component!!.className)
        // The same extras open HtcjActivity, whose version line names livedetect.
        assertTrue(open(HtcjActivity::class.java, *live).text(R.id.tv_version).contains("livedetect"))

        assertEquals("协议", open(H5Activity::class.java, "toolBarTitle" to "协议", "url" to "about:blank").title())
    }

    @Test
    fun payKeypadFillsDeletesAndSendsTheCodes() {
        // The test keeps the RSA private key, so it can recover the AES key the SDK sends and read
        // the request body.
        val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        Constants.rsaPublicKey = Base64.getEncoder().encodeToString(rsa.public.encoded)
        Constants.token = "token-1"
        Constants.amount = "1234"
        val wallet = WalletPay.getInstance()
        wallet.cardList.add(Card().apply {
            id = "c1"; bankCardType = "DEBIT_CARD"; bankName = "测试银行"; bankCardNumberDesc = "****6789"
        })
        val request = CompletableFuture<String>()
        thread {
            server.accept().use { s ->
                val input = s.getInputStream().bufferedReader()
                // Reads header lines up to the blank line that ends them.
                val headers = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
                // The encryptKey header carries the RSA-encrypted AES key in Base64.
                val key = headers.first { it.startsWith("encryptKey:", true) }.substringAfter(":").trim()
                val length = headers.first { it.startsWith("Content-Length:", true) }.substringAfter(":").trim().toInt()
                // Loops because read may return fewer chars than asked. The body is Base64 text,
                // so its byte length equals its char length.
                val body = CharArray(length).also { var n = 0; while (n < length) n += input.read(it, n, length - n) }
                val aes = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, rsa.private) }
                    .doFinal(Base64.getDecoder().decode(key))
                request.complete(String(Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
                    init(Cipher.DECRYPT_MODE, SecretKeySpec(aes, "AES"))
                }.doFinal(Base64.getDecoder().decode(String(body)))))
                // Answers with a failed status so the pay flow ends after one request; Connection:
                // close matches the single accept.
                val answer = """{"status":"FAIL","code":"EJ0000999","cause":"x","orderStatus":""}""".toByteArray()
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${answer.size}\r\nConnection: close\r\n\r\n".toByteArray() + answer)
            }
        }

        wallet.setIsRandomKeyboard(true)
        // Shows the pay dialog for recharge with card c1, the card added to cardList above.
        wallet.showPayDialog(AuthType.RECHARGE.name, "c1")
        val dialog = ShadowDialog.getLatestDialog()
        val password = dialog.findViewById<PasswordEditText>(R.id.layout_password_input_password)
        val keypad = dialog.findViewById<KeyboardView>(R.id.layout_password_keyboard)
        // The label is the bank name plus the last four digits of ****6789.
        assertEquals("测试银行(6789)", dialog.findViewById<TextView>(R.id.bank_num).text.toString())
        fun tap(key: String) = viewWithText(keypad, key)!!.performClick()
        // Collects every single-character label under the keypad, which are the digit keys.
        fun keys(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { keys(v.getChildAt(it)) }
            else listOf((v as TextView).text.toString()).filter { it.length == 1 }
        assertEquals("0123456789", keys(keypad).sorted().joinToString(""))
        // With the random keyboard on, the keys are all ten digits but in an order other than
        // 1234567890.
        assertTrue("shuffled", keys(keypad).joinToString("") != "1234567890")

        listOf("1", "2", "3").forEach(::tap)
        assertEquals(3, password.text!!.length)
        // DELETE removes the last digit, 3, leaving two.
        tap(KeyboardView.DELETE)
        assertEquals(2, password.text!!.length)
        listOf("4", "5", "6").forEach(::tap)
        assertEquals(5, password.text!!.length)
        assertTrue(dialog.isShowing)
        // The sixth digit completes the password: the dialog closes, the keypad hides and the
        // input is cleared.
        tap("7")
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, keypad.visibility)
        assertEquals(0, password.text!!.length)
        // Waits up to 20 s for the server thread to decrypt the request.
        val json = request.get(20, TimeUnit.SECONDS)
        // The typed keys 1, 2, 3, DELETE, 4, 5, 6, 7 leave 1 2 4 5 6 7, which are sent joined by
        // semicolons.
        assertTrue(json, json.contains("\"password\":\"1;2;4;5;6;7\""))
        assertTrue(json, json.contains("\"bindCardId\":\"c1\""))
    }
}
