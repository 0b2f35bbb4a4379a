/*
 * Checks the withdraw and recharge screens' input rules, with each screen built directly from an
 * intent under Robolectric and a WalletServers fixture closed after each test. Fee and arrival
 * labels are read once the screen's data binding has nothing pending, and limit breaches are read
 * from the latest toast. Accepted amounts are confirmed through the orders the server records, in
 * fen.
 */
package com.minelin.wahu.ui.me.webox

import android.content.Intent
import android.widget.EditText
import com.minelin.wahu.R
import com.welmebex.wepay.ui.activity.RechargeActivity
import com.welmebex.wepay.ui.activity.WithdrawActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.await
import stubserver.text

/** The withdrawal fee and limits and the recharge limits. */
@RunWith(RobolectricTestRunner::class)
class WalletRulesTest {
    private val servers = WalletServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun withdrawFeeIsRatePercentPlusExtraAndArrivalIsTheRest() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java).putExtra("amount", "123.45")
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, intent).setup().get()
        val amount = screen.findViewById<EditText>(R.id.amount)
        // Waits until the binding has no pending changes, then returns the fee label and the
        // button label as a pair.
        fun shown() = await { !screen.binding!!.hasPendingBindings() }.let { screen.text(R.id.fee) to screen.text(R.id.sure) }
        amount.setText("100")
        // The expected pairs fit a fee of 0.6% of the amount plus 1.00, rounded to fen. For 100,
        // that is 0.60 + 1.00 = 1.60, and 98.40 arrives. For 12.34, it is 0.074 + 1.00 = 1.07, and
        // 11.27 arrives.
        assertEquals("手续费：1.60" to "下一步（实际到账金额：98.40 元)", shown())
        amount.setText("12.34")
        // A third decimal typed after two is dropped, so the field keeps 12.34.
        amount.text!!.append("5")
        assertEquals("12.34", amount.text.toString())
        assertEquals("手续费：1.07" to "下一步（实际到账金额：11.27 元)", shown())
        amount.setText("1")
        // For 1 yuan the fee of 1.01 exceeds the amount, and the arrival shows 0.00 rather than a
        // negative value.
        assertEquals("手续费：1.01" to "下一步（实际到账金额：0.00 元)", shown())
        amount.setText("")
        // An empty amount clears the fee and leaves the bare button label.
        assertEquals("" to "下一步", shown())
    }

    @Test
    fun withdrawLimitsTestTheTypedAmountNotTheBalance() {
        // The balance passed in is above the 50000 maximum, so only the typed amount can trip the
        // limits.
        val intent = Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java).putExtra("amount", "60000.00")
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java, intent).setup().get()
        val amount = screen.findViewById<EditText>(R.id.amount)
        val sure = screen.findViewById<android.view.View>(R.id.sure)
        // An empty amount counts as under the minimum.
        sure.performClick()
        assertEquals("最小提现金额10.00元", ShadowToast.getTextOfLatestToast())
        amount.setText("50000.01")
        sure.performClick()
        assertEquals("最大提现金额50000.00元", ShadowToast.getTextOfLatestToast())
        amount.setText("100")
        await { screen.text(R.id.sure) == "下一步（实际到账金额：98.40 元)" }
        sure.performClick()
        // The accepted 100 yuan becomes one order of 10000 fen.
        await("the withholding order") { servers.server.state().orders(servers.wallet.walletId).map { it.amount } == listOf(10000L) }
    }

    @Test
    fun rechargeTakesFromOneFenToFiftyThousandYuan() {
        val screen = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        val amount = screen.findViewById<EditText>(R.id.amount)
        val sure = screen.findViewById<android.view.View>(R.id.sure)
        sure.performClick()
        assertEquals("最小充值金额0.01元", ShadowToast.getTextOfLatestToast())
        amount.setText("50000.01")
        sure.performClick()
        assertEquals("最大充值金额50000.00元", ShadowToast.getTextOfLatestToast())
        // 0.009 is less than one fen, so it is refused as under the minimum.
        amount.setText("0.009")
        sure.performClick()
        assertEquals("最小充值金额0.01元", ShadowToast.getTextOfLatestToast())
        for (ok in listOf("50000", "0.01")) {
            amount.setText(ok)
            sure.performClick()
        }
        // Both bounds are accepted: 50000 yuan and 0.01 yuan become orders of 5000000 and 1 fen.
        // Sorting makes the check independent of the order the server records them in.
        await("two orders") { servers.server.state().orders(servers.wallet.walletId).map { it.amount }.sorted() == listOf(1L, 5000000L) }
    }
}
