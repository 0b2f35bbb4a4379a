/*
 * Drives the wallet SDK's screens end to end under Robolectric. Each test calls WalletPay.evoke
 * with a client token minted by the wallet server, then follows the screens the SDK starts by
 * taking the next started intent from the application shadow and building that activity. Setup
 * grants storage and camera rights, points the SDK at the server, installs the device certificate
 * and records each WalletPay callback in calls as "source status message"; most tests compare that
 * whole list at the end. Activities built here are kept in screens so tearDown can unregister any
 * still on the default EventBus before the SDK is destroyed and the server stopped.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.ui.fragment.ResultFragment
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.livedetect.LiveDetectActivity
import com.sensetime.liveness.silent.SilentLivenessActivity
import com.sensetime.liveness.silent.SilentLivenessImageHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import stubserver.await
import stubserver.installCert
import stubserver.text
import java.time.Duration

/** J4, J6, J7: the SDK's screens driven from WalletPay.evoke against the wallet server. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own server, started when the class is constructed and stopped in
     * tearDown.
     */
    private val server = WalletServer().start()
    private val state = server.state()
    /**
     * The wallet the tests act as. Its password 111111 is what the password screens are typed
     * with. Tests set needsPersonAuth, or read cards, balance and password back from it, to see
     * what the server recorded.
     */
    private val wallet = state.createWallet("张三", "110101199001011234", "13800138000").apply { password = "111111" }
    /**
     * Each entry is one SDK callback, formatted in setUp. Tests assert on the whole list, so an
     * unexpected extra callback fails them.
     */
    private val calls = ArrayList<String>()
    private val screens = ArrayList<Activity>()

    @Before
    fun setUp() {
        // Granted up front so screens that check these rights go straight on. The last test calls
        // the permission callback by hand to cover refusals.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        System.setProperty("wepay.baseUrl", server.baseUrl())
        WalletPay.getInstance().setEnvironment("local")
        // the device's certificate, where WalletPay looks for it
        installCert(server, wallet.walletId)
        // init is given a fully set-up activity that is built only for this.
        WalletPay.getInstance().init(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        WalletPay.getInstance().walletPayCallback = object : WalletPay.WalletPayCallback {
            override fun callback(source: String?, status: String?, errorMessage: String?) {
                // A null status or message appears as the text null. An empty message leaves a
                // trailing space, which is the form the recharge check expects.
                calls.add("$source $status $errorMessage")
            }
        }
    }

    @After
    fun tearDown() {
        // the SDK's statics outlive the test: no screen of it stays subscribed, the default provider comes back
        screens.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        WalletPay.getInstance().setBiopsy(0)
        WalletPay.getInstance().destroy()
        server.stop()
    }

    /**
     * Mints a client token for this wallet, business code and amount in fen, then passes it to
     * evoke with the fixed first id. amountFen defaults to 0 for businesses that move no money.
     */
    private fun evoke(business: String, amountFen: Long = 0) = WalletPay.getInstance().evoke("120140417",
        wallet.walletId, state.createClientToken(wallet.walletId, business, amountFen).token, business)

    /** Opens the next screen started, which must be a [cls]. */
    private fun <T : Activity> open(cls: Class<T>): T {
        var intent: Intent? = null
        // Reading nextStartedActivity removes that intent. A screen started earlier and not yet
        // opened would therefore be taken here, and it would fail the class check below.
        await { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return build(cls, intent!!)
    }

    /**
     * Every activity built this way is recorded so tearDown can unregister it from EventBus.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { screens.add(it) }

    /** Runs the check screen [from] started and hands its result back. */
    private fun runForResult(from: Activity, cls: Class<out Activity>): Intent {
        val check = open(cls)
        // Robolectric does not deliver the result by itself. The check screen's result code and
        // intent are fed to from's onActivityResult by hand, and the check's launching intent is
        // returned so callers can read the extras it was started with.
        shadowOf(from).receiveResult(check.intent, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        return check.intent
    }

    /**
     * setText replaces the whole field in one step, so any text watcher sees the full value at
     * once.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Null when no dialog has been shown or the latest one has no standard message view.
     */
    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // The main looper is idled after the click so the work the button posts runs before the
        // test looks for the next screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types a new password twice on the set-password screen. */
    private fun setPassword(screen: SetPwdActivity, pwd: String) {
        screen.type(R.id.password, pwd)
        // The main looper gets a second between the two entries, so whatever the screen schedules
        // after the first entry runs before the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.type(R.id.password, pwd)
    }

    /**
     * Collects every leaf TextView under group, depth first, so that digit keys can be found by
     * their label. A TextView that is also a ViewGroup is searched into rather than returned.
     */
    private fun keys(group: ViewGroup): List<TextView> = (0 until group.childCount).flatMap {
        val v = group.getChildAt(it)
        if (v is ViewGroup) keys(v) else listOfNotNull(v as? TextView)
    }

    @Test
    fun liveDetectionGoesOnWithTheBusiness() {
        // With needsPersonAuth set, evoke lands on a liveness screen before the card list.
        // setBiopsy picks which one: 0 gives FaceActivity with the silent check, and 1 gives
        // HtcjActivity with LiveDetectActivity.
        wallet.needsPersonAuth = true
        WalletPay.getInstance().setBiopsy(0)
        evoke("ACCESS_CARDlIST")
        val face = open(FaceActivity::class.java)
        face.click(R.id.btn_bottom)
        // The silent check's result is handed to the face screen, which closes and goes on to the
        // card list. The cleared flag shows the server accepted the check.
        runForResult(face, SilentLivenessActivity::class.java)
        await { face.isFinishing }
        open(BankCardActivity::class.java)
        assertFalse(wallet.needsPersonAuth)

        wallet.needsPersonAuth = true
        WalletPay.getInstance().setBiopsy(1)
        evoke("ACCESS_CARDlIST")
        val htcj = open(HtcjActivity::class.java)
        assertTrue(htcj.text(R.id.tv_version).contains("livedetect"))
        htcj.click(R.id.iv_start)
        // The live-detect screen is started with a comprehensive_set bundle that asks for three
        // actions.
        val set = runForResult(htcj, LiveDetectActivity::class.java).getBundleExtra("comprehensive_set")!!
        assertEquals("3", set.getString("selectActionsNum"))
        await { htcj.isFinishing }
        open(BankCardActivity::class.java)
        assertFalse(wallet.needsPersonAuth)
    }

    @Test
    fun aCancelledLiveCheckSaysSo() {
        wallet.needsPersonAuth = true
        evoke("ACCESS_CARDlIST")
        var intent: Intent? = null
        await { intent = shadowOf(app).nextStartedActivity; intent != null }
        // Built here rather than through open so the controller can pause and resume the screen
        // around the result.
        val screen = Robolectric.buildActivity(FaceActivity::class.java, intent).setup()
        val face = screen.get()
        face.click(R.id.btn_bottom)
        // The camera screen started by the button is taken from the face screen's own for-result
        // starts.
        val camera = shadowOf(face).nextStartedActivityForResult
        // the camera screen covers the check's screen and answers before it resumes
        screen.pause()
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_CANCELED, null)
        screen.resume()
        // After a cancelled camera, the hint shows the not-done text instead of moving on.
        assertEquals(face.getString(R.string.sdk_face_not_done), face.text(R.id.tv_start_hint))
    }

    @Test
    fun bankCardsAreAddedAndUnbound() {
        evoke("ACCESS_CARDlIST")
        val list = open(BankCardActivity::class.java)
        // A new wallet has no cards, so the list settles on its empty view.
        await { list.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        list.click(R.id.add)
        // Adding a card first asks for the wallet password. Typing the six digits is enough for
        // the add screen to open.
        open(CheckPwdActivity::class.java).type(R.id.password, "111111")
        val add = open(AddBankCardActivity::class.java)
        // The agreement link opens the H5 screen on the service agreement address kept in
        // Constants.
        add.click(R.id.look)
        assertEquals(Constants.serviceAgreementUrl, shadowOf(open(H5Activity::class.java).findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        add.click(R.id.iv_check)
        add.type(R.id.card_number, "6222020200112233445")
        add.type(R.id.phone, "13900139000")
        add.click(R.id.add)
        val sms = open(AuthenticationPhoneActivity::class.java)
        // One second after the code screen opens, the button reads 59s, so the countdown started
        // when the screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", sms.text(R.id.send))
        // no code came: after the countdown a new one is sent, and the screen waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        val first = state.lastSms()
        sms.click(R.id.send)
        // A resend shows as a different SMS object on the server (an identity check, not equality)
        // and as a disabled send button for the new countdown.
        await { state.lastSms() !== first && !sms.findViewById<View>(R.id.send).isEnabled }
        assertFalse(sms.isFinishing)
        sms.type(R.id.msg_code, state.lastSms().code)
        sms.click(R.id.next)
        val result = open(ResultActivity::class.java)
        assertEquals("你已添加工商银行储蓄卡", result.text(R.id.content))
        result.click(R.id.finish)
        val rl = list.findViewById<RecyclerView>(R.id.rl)
        // Finishing the result page makes the list reload with the one card, and by then the add
        // screen has finished.
        await { rl.adapter!!.itemCount == 1 }
        assertTrue(add.isFinishing)
        assertEquals("6222020200112233445", wallet.cards.single().cardNo)

        // The RecyclerView is measured and laid out by hand so it creates the row's view holder.
        // Without this, findViewHolderForAdapterPosition returns null.
        rl.measure(0, 0)
        rl.layout(0, 0, 1080, 1920)
        // A long press asks whether to unbind. Confirming opens the password check, which carries
        // the card's id as bindCardId.
        rl.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val unbind = open(CheckPwdActivity::class.java)
        assertEquals(wallet.cards[0].id, unbind.intent.getStringExtra("bindCardId"))
        unbind.type(R.id.password, "111111")
        await { list.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertTrue(wallet.cards.isEmpty())
        list.onBackPressed()
        // Adding and unbinding report nothing to the callback. Only the back press does, as a
        // cancel.
        assertEquals(listOf("ACCESS_CARDlIST CANCEL 用户取消"), calls)
    }

    @Test
    fun securitySettingsChangeAndRecoverThePassword() {
        // A second card bound on the server gives the find-password path a card to verify against.
        state.bindCard(wallet.walletId, "6217000010001234567", "13900139000")
        evoke("ACCESS_SAFETY")
        val settings = open(SettingActivity::class.java)

        // This is the certificate token before reinstalling, so a different token afterwards shows
        // the install replaced it.
        val oldCert = state.cert(SystemUtils.getAndroidId(app), wallet.walletId).cerToken
        settings.click(R.id.rl_certificate)
        open(CertificateActivity::class.java).click(R.id.authentication)
        val auth = open(AuthenticationActivity::class.java)
        auth.type(R.id.ed_id_num, wallet.idCardNo)
        auth.type(R.id.msg_code, state.lastSms().code)
        auth.click(R.id.install)
        await {
            // The looper is advanced 200 ms on each poll because the success dialog appears only
            // after posted work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            dialogMessage() == "数字证书安装成功"
        }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(auth.isFinishing)
        assertFalse(oldCert == state.cert(SystemUtils.getAndroidId(app), wallet.walletId).cerToken)

        settings.click(R.id.rl_update)
        // Changing the password checks the current one first.
        open(CheckPwdActivity::class.java).type(R.id.password, "111111")
        setPassword(open(SetPwdActivity::class.java), "222222")
        assertEquals("密码修改成功", open(ResultActivity::class.java).text(R.id.content))
        assertEquals("222222", wallet.password)

        settings.click(R.id.rl_find)
        val find = open(FindPasswordActivity::class.java)
        find.type(R.id.id_num, wallet.idCardNo)
        find.click(R.id.verify)
        // After the id number, finding the password also needs a card: the number and phone must
        // match the card bound at the start, plus a code sent to that phone.
        val add = open(AddBankCardActivity::class.java)
        add.click(R.id.iv_check)
        add.type(R.id.card_number, "6217000010001234567")
        add.type(R.id.phone, "13900139000")
        add.click(R.id.add)
        val sms = open(AuthenticationPhoneActivity::class.java)
        sms.click(R.id.send)
        // Waits for an SMS to the card's phone, rather than relying on the earlier code sent
        // during authentication.
        await { state.lastSms().mobile == "13900139000" }
        sms.type(R.id.msg_code, state.lastSms().code)
        sms.click(R.id.next)
        setPassword(open(SetPwdActivity::class.java), "333333")
        val result = open(ResultActivity::class.java)
        assertEquals("找回密码成功", result.text(R.id.content))
        result.click(R.id.finish)
        // Finishing the result page also closes the find-password screen.
        assertTrue(find.isFinishing)
        assertEquals("333333", wallet.password)
        settings.onBackPressed()
        // Only leaving the settings screen reports to the callback, as a cancel.
        assertEquals(listOf("ACCESS_SAFETY CANCEL 用户取消"), calls)

        // the new password pays
        evoke("RECHARGE", 1234)
        // The recharge opens the SDK's pay dialog directly. The wait ends once that dialog holds
        // the password keyboard.
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.layout_password_keyboard) != null }
        val keyboard = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.layout_password_keyboard)
        // Six presses of the key labelled 3 type the new password. The keys are searched afresh
        // for each press.
        repeat(6) { keys(keyboard).first { it.text == "3" }.performClick() }
        await { calls.size == 2 }
        assertEquals("RECHARGE SUCCESS ", calls[1])
        // The balance is exactly the 1234 fen passed to evoke.
        assertEquals(1234L, wallet.balance)
    }

    @Test
    fun wrongPhoneAndFailedLiveCheck() {
        // Screens are built directly here, without evoke, to test their own checks.
        val add = build(AddBankCardActivity::class.java,
            Intent(app, AddBankCardActivity::class.java).putExtra("toolBarTitle", "添加银行卡"))
        add.click(R.id.iv_check)
        add.type(R.id.card_number, "6222020200112233445")
        // Ten digits, one fewer than the phone numbers used elsewhere. The screen refuses it with
        // a toast, and no SMS reaches the server.
        add.type(R.id.phone, "1390013900")
        add.click(R.id.add)
        assertEquals(app.getString(R.string.fail_username_input), ShadowToast.getTextOfLatestToast())
        assertNull(state.lastSms())

        val htcj = build(HtcjActivity::class.java, Intent(app, HtcjActivity::class.java)
            .putExtra("businessCode", "RECHARGE").putExtra("currentBusinessCode", "RECHARGE"))
        htcj.click(R.id.iv_start)
        val start = shadowOf(app).nextStartedActivity
        // A result whose bundle has check_pass false makes the screen show the failure dialog.
        // Confirming starts LiveDetectActivity again.
        val failed = Intent().putExtra("result", android.os.Bundle().apply { putBoolean("check_pass", false) })
        shadowOf(htcj).receiveResult(start, Activity.RESULT_OK, failed)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("活体检测失败,请重新检测", dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val again = shadowOf(app).nextStartedActivity
        assertEquals(LiveDetectActivity::class.java.name, again.component!!.className)
        // passed, but no picture came back: a retry too
        failed.getBundleExtra("result")!!.putBoolean("check_pass", true)
        shadowOf(htcj).receiveResult(again, Activity.RESULT_OK, failed)
        shadowOf(Looper.getMainLooper()).idle()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LiveDetectActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        htcj.onBackPressed()
        assertEquals(listOf("RECHARGE CANCEL 用户取消"), calls)
    }

    @Test
    fun aRefusedRequestLeavesTheScreenForAnotherTry() {
        evoke("ACCESS_CARDlIST")
        open(BankCardActivity::class.java)
        // The card is already bound, so sending a code for it is refused with that message, and
        // the screen stays open for another try.
        state.bindCard(wallet.walletId, "6217000010001234567", "13900139000")
        val sms = build(AuthenticationPhoneActivity::class.java, Intent(app, AuthenticationPhoneActivity::class.java)
            .putExtra("isAdd", true).putExtra("bankName", "6217000010001234567").putExtra("phoneNumber", "13900139000"))
        // A full minute passes so any countdown from opening has run out before send is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        sms.click(R.id.send)
        await { dialogMessage() == "该银行卡已绑定" }
        assertFalse(sms.isFinishing)

        // With a wallet id the server does not know, the certificate request is refused. The
        // screen stays open and its progress dialog is closed.
        Constants.walletId = "no-such-wallet"
        val cert = build(CertificateActivity::class.java, Intent(app, CertificateActivity::class.java))
        cert.click(R.id.authentication)
        await { dialogMessage() == "钱包不存在" }
        assertFalse(cert.isFinishing || cert.mDialog!!.isShowing)
    }

    @Test
    fun theResultPageStartsTheCheckOnlyWithEveryRight() {
        // Reflection calls setResult on SilentLivenessImageHolder with an empty byte array and
        // rectangle, so the face screen reads an empty picture.
        SilentLivenessImageHolder::class.java.getDeclaredMethod("setResult", ByteArray::class.java, Rect::class.java)
            .apply { isAccessible = true }.invoke(null, ByteArray(0), Rect())
        val face = build(FaceActivity::class.java, Intent(app, FaceActivity::class.java))
        face.click(R.id.btn_bottom)
        // An OK result with no data makes the face screen show ResultFragment in its top layout.
        shadowOf(face).receiveResult(shadowOf(face).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        val page = face.supportFragmentManager.findFragmentById(R.id.layout_top) as ResultFragment
        // no picture held: nothing is uploaded and the page's own start is live
        assertTrue(face.findViewById<View>(R.id.btn_start).isEnabled)
        val asked = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Two refusals are tried: one right granted and one denied, and an empty result, as when
        // the request is interrupted. Neither starts the check, and both show the permission error
        // toast.
        for (results in listOf(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED), IntArray(0))) {
            page.onRequestPermissionsResult(0, asked, results)
            assertNull(shadowOf(face).nextStartedActivityForResult)
            assertEquals(app.getString(R.string.txt_error_permission), ShadowToast.getTextOfLatestToast())
        }
    }
}
