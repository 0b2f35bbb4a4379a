package com.minelin.wahu.ui.me.webox

import com.minelin.wahu.R
import com.minelin.wahu.ui.me.webox.ui.activity.WalletActivity
import com.welmebex.wepay.constant.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The wallet screen's jobs, as a user runs them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    private val servers = WalletServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun balanceShowsInYuanOrDashesWhenAbsent() {
        val controller = Robolectric.buildActivity(WalletActivity::class.java).setup()
        await("balance") { controller.get().text(R.id.amount) == "123.45" }
        Constants.walletId = ""
        controller.pause().resume()
        await("no balance") { controller.get().text(R.id.amount) == "--" }
    }
}
