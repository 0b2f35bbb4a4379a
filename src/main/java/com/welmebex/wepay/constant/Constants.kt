package com.welmebex.wepay.constant

/**
 * The host wallet's settings. The merchant server's address and the wallet id come from system
 * properties (`wepay.merchant.url`, `wepay.walletId`), so the app can be pointed at any server.
 */
object Constants {
    /** Matches the certificate asset `120140417.cer`. */
    var merchantId = "120140417"
    /** The wallet the app works with; set again when a wallet is opened. */
    var walletId: String = System.getProperty("wepay.walletId", "")
    /** Passed to WalletPay.setEnvironment. */
    var environment: String = System.getProperty("wepay.environment", "qa")
    var toolBarColor = "#3C8CE7"
    /** Withdrawal fee: amount * transferRate % + transferExtraFee yuan. */
    var transferRate = "0.6"
    /**
     * Both are strings that must be parsed. For example, 100 yuan costs 100 * 0.6 / 100 + 1 = 1.6
     * yuan.
     */
    var transferExtraFee = "1"
    /** The smallest withdrawal, in yuan. */
    var lessWithdrawalMoney = 10.0
    /** The merchant server's base URL, ending in "/". */
    var baseUrl: String = System.getProperty("wepay.merchant.url", "")
}
