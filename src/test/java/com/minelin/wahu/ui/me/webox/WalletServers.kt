package com.minelin.wahu.ui.me.webox

import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AntiShake
import com.welmebex.wepay.constant.Constants
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.MerchantService
import stubserver.WalletServer
import stubserver.WalletState

/**
 * The wallet and merchant stand-ins in-process, a wallet holding 123.45 yuan with a card (password 123456), the
 * app pointed at them (the SDK through its "local" environment).
 */
class WalletServers : AutoCloseable {
    val server: WalletServer = WalletServer().start()
    val wallet: WalletState.Wallet = server.state().createWallet("张三", "110101199001011234", "13800000000")

    init {
        MerchantService(server).attach()
        // The balance is in fen, so 12345 is the 123.45 yuan the class promises.
        wallet.balance = 12345
        wallet.password = "123456"
        server.state().bindCard(wallet.walletId, "6222020000001234", "13800000000")
        Constants.walletId = wallet.walletId
        Constants.baseUrl = server.baseUrl()
        Constants.environment = "local"
        System.setProperty("wepay.baseUrl", server.baseUrl())
        a.a.a.a.b.Constants.privateKey = ""
        // taps of earlier tests must not count as the first of a double tap
        (AntiShake::class.java.getDeclaredField("lastTimes").apply { isAccessible = true }.get(AntiShake) as MutableMap<*, *>).clear()
        // installCert writes under external storage, so the storage permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The device certificate, where the SDK keeps it. */
    fun installCert() = stubserver.installCert(server, wallet.walletId)

    override fun close() {
        // The SDK instance is torn down with the server it was pointed at, so no later test
        // reaches a stopped address.
        server.stop()
        WalletPay.getInstance().destroy()
    }
}
