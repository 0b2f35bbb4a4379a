/*
 * Runs the host app's wallet screen as a user would, under Robolectric, against a WalletServers
 * fixture that each test closes in tearDown. WalletActivity is built and set up as a field, before
 * each test body runs. tap clicks a view and builds whichever screen that click started, and
 * payWithPassword types the password into the SDK's pay dialog. Checks read shown text and toasts,
 * plus the fixture's server state for balances, records and created wallets. The server keeps
 * amounts in fen and the screens show yuan with two decimals, so 12345 fen shows as 123.45.
 */
package com.minelin.wahu.ui.me.webox

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.minelin.wahu.R
import com.minelin.wahu.ui.me.webox.ui.activity.WalletActivity
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.bean.EventOpenWalletMsg
import com.welmebex.wepay.ui.activity.EndingActivity
import com.welmebex.wepay.ui.activity.OpenWalletActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Seed
import stubserver.WalletState
import stubserver.await
import stubserver.text
import stubserver.viewWithText
import kotlin.system.measureTimeMillis

/** The wallet screen's jobs, as a user runs them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    /**
     * Declared before the activity, so the servers exist when the activity is built and set up.
     */
    private val servers = WalletServers()
    private val app = RuntimeEnvironment.getApplication()
    private val walletController = Robolectric.buildActivity(WalletActivity::class.java).setup()
    private val wallet = walletController.get()

    @After
    fun tearDown() = servers.close()

    /** Taps [id] on [from] and opens the screen it started. */
    private fun <T : Activity> tap(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<android.view.View>(id).performClick()
        var intent: Intent? = null
        // Starts for other classes are read and dropped until one for cls appears, since each read
        // removes the intent.
        await(cls.simpleName) { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Types the six digits of the wallet's password into the SDK's pay dialog once it shows. */
    private fun payWithPassword() {
        // The dialog is recognised by its keyboard view, not by its type.
        await("pay dialog") { ShadowDialog.getLatestDialog()?.findViewById<KeyboardView>(R.id.layout_password_keyboard) != null }
        val keypad = ShadowDialog.getLatestDialog().findViewById<KeyboardView>(R.id.layout_password_keyboard)
        "123456".forEach { viewWithText(keypad, it.toString())!!.performClick() }
    }

    private fun EditText.type(text: String) = setText(text)

    @Test
    fun balanceShowsInYuanOrDashesWhenAbsent() {
        await("balance") { wallet.text(R.id.amount) == "123.45" }
        // With an empty wallet id, pausing and resuming reloads the screen, and the balance shows
        // as dashes.
        Constants.walletId = ""
        walletController.pause().resume()
        await("no balance") { wallet.text(R.id.amount) == "--" }
    }

    @Test
    fun rechargePaysThroughTheSdkAndTheBalanceGrows() {
        // A certificate is installed before any screen pays through the SDK.
        servers.installCert()
        val recharge = tap(wallet, R.id.recharge, com.welmebex.wepay.ui.activity.RechargeActivity::class.java)
        recharge.findViewById<EditText>(R.id.amount).type("12.34")
        recharge.findViewById<android.view.View>(R.id.sure).performClick()
        payWithPassword()
        // 12345 fen at the start plus 1234 fen (12.34 yuan) gives 13579, which shows as 135.79
        // once resume reloads the screen.
        await("balance 135.79") { servers.wallet.balance == 12345L + 1234 }
        walletController.pause().resume()
        await("balance shown") { wallet.text(R.id.amount) == "135.79" }
    }

    @Test
    fun withdrawChecksTheAmountPaysThroughTheSdkAndEnds() {
        servers.installCert()
        await("balance") { wallet.text(R.id.amount) == "123.45" }
        val withdraw = tap(wallet, R.id.withdraw, com.welmebex.wepay.ui.activity.WithdrawActivity::class.java)
        val amount = withdraw.findViewById<EditText>(R.id.amount)
        val sure = withdraw.findViewById<android.view.View>(R.id.sure)
        // 123.46 is one fen above the 123.45 balance, and 9.99 is under the 10.00 minimum. Both
        // are refused by toast.
        amount.type("123.46")
        sure.performClick()
        assertEquals("输入金额超过钱包余额", ShadowToast.getTextOfLatestToast())
        amount.type("9.99")
        sure.performClick()
        assertEquals("最小提现金额10.00元", ShadowToast.getTextOfLatestToast())
        amount.type("100")
        // The button label carries the amount that arrives after the fee: 100 yuan arrives as
        // 98.40.
        await("arrival") { withdraw.text(R.id.sure) == "下一步（实际到账金额：98.40 元)" }
        sure.performClick()
        payWithPassword()
        var ending: Intent? = null
        await("EndingActivity") { ending = shadowOf(app).nextStartedActivity; ending?.component?.className == EndingActivity::class.java.name }
        assertEquals("工商银行1234", ending!!.getStringExtra("bankName"))
        // The ending screen gets the typed amount as the text 100.0, and the full 100 yuan leaves
        // the wallet: 12345 - 10000 = 2345 fen.
        assertEquals("100.0", ending!!.getStringExtra("amount"))
        assertEquals(2345L, servers.wallet.balance)
    }

    @Test
    fun billsListExpenseAndIncomePages() {
        // 25 expense records and 2 income records are seeded.
        Seed.records(servers.server.state(), servers.wallet.walletId, WalletState.DECREASE, "WITHHOLDING", 25)
        Seed.records(servers.server.state(), servers.wallet.walletId, WalletState.INCREASE, "RECHARGE", 2)
        val bill = tap(wallet, R.id.bill, com.welmebex.wepay.ui.activity.BillActivity::class.java)
        fun list() = bill.findViewById<RecyclerView>(R.id.records)
        // The list loads 20 records a page. Scrolling to the twentieth loads the remaining 5.
        await("expense page 1") { list()?.adapter?.itemCount == 20 }
        assertEquals("-25.00", bill.text(R.id.trade_amount))
        list().scrollToPosition(19)
        await("expense page 2") { list().adapter!!.itemCount == 25 }
        // The income tab lists only the two recharge records.
        bill.findViewById<android.view.View>(R.id.tab_income).performClick()
        await("income") { list()?.adapter?.itemCount == 2 }
        assertEquals("+2.00", bill.text(R.id.trade_amount))
    }

    @Test
    fun sentRedPacketsList() {
        // Of the four expense records, only the three red-packet ones are listed.
        Seed.records(servers.server.state(), servers.wallet.walletId, WalletState.DECREASE, "REDPACKET", 3)
        Seed.records(servers.server.state(), servers.wallet.walletId, WalletState.DECREASE, "WITHHOLDING", 1)
        val packets = tap(wallet, R.id.red_packet, com.welmebex.wepay.ui.activity.RedPacketsActivity::class.java)
        await("red packets") { packets.findViewById<RecyclerView>(R.id.records)?.adapter?.itemCount == 3 }
    }

    @Test
    fun accountShowsTheWalletAndItsBalance() {
        val account = tap(wallet, R.id.account, com.welmebex.wepay.ui.activity.AccountActivity::class.java)
        await("account balance") { account.text(R.id.balance) == "123.45" }
        assertEquals(servers.wallet.walletId, account.text(R.id.wallet_id))
    }

    @Test
    fun myCardsAndSettingsOpenTheSdkScreens() {
        servers.installCert()
        tap(wallet, R.id.my_card, BankCardActivity::class.java)
        tap(wallet, R.id.settings, SettingActivity::class.java)
    }

    @Test
    fun aDoubleTapIsRefused() {
        wallet.findViewById<android.view.View>(R.id.my_card).performClick()
        // The second click comes with no time between it and the first, so it is refused with a
        // toast.
        wallet.findViewById<android.view.View>(R.id.my_card).performClick()
        assertEquals("请勿重复点击", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Collects each EventOpenWalletMsg posted on the default EventBus while an instance is
     * registered.
     */
    class Events {
        val got = ArrayList<EventOpenWalletMsg>()

        @Subscribe
        fun on(msg: EventOpenWalletMsg) {
            got.add(msg)
        }
    }

    @Test
    fun openWalletCreatesAWalletAndTellsTheApp() {
        val events = Events().also { EventBus.getDefault().register(it) }
        val broadcasts = ArrayList<Intent>()
        // Catches the app-wide broadcast that the open-wallet screen sends.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent)
            }
        }, IntentFilter("ACTION_OPEN_WALLET"))
        // Started for result from the wallet screen, so the open screen's result code and data can
        // be read from its shadow afterwards.
        wallet.startActivityForResult(Intent(wallet, OpenWalletActivity::class.java).putExtra("mobile", "13900000000"), 7)
        val open = Robolectric.buildActivity(OpenWalletActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        open.findViewById<EditText>(R.id.name).type("李四")
        open.findViewById<EditText>(R.id.id_card_no).type("110101199202021234")
        // The click has to return within a second. The creation completes afterwards, which is why
        // the test then waits for the screen to finish.
        val press = measureTimeMillis { open.findViewById<android.view.View>(R.id.sure).performClick() }
        assertTrue("the press returns at once, not after $press ms", press < 1000)
        await("finished") { open.isFinishing }
        EventBus.getDefault().unregister(events)
        // The newest wallet on the server is the one just created. Its id must also be stored in
        // Constants, posted as an event and sent in the broadcast's JSON data.
        val created = servers.server.state().wallets().last()
        assertEquals(listOf("李四", "13900000000", created.walletId), listOf(created.name, created.mobile, Constants.walletId))
        assertEquals(created.walletId, events.got.single().walletId)
        assertEquals(created.walletId, JSON.parseObject(broadcasts.single().getStringExtra("data")).getString("walletId"))
        assertEquals(Activity.RESULT_OK, shadowOf(open).resultCode)
        assertTrue(shadowOf(open).resultIntent.hasExtra("data"))
    }
}
