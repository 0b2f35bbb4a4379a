package com.welmebex.wepay.net.bean

/** The merchant server's answers (amounts in fen). */
class ResponseBean {
    /**
     * Every field is nullable because absent JSON fields stay null. Amounts are strings of fen:
     * "1234" is 12.34 yuan.
     */
    class WalletQuery(val balance: String?)

    class Token(val requestId: String?, val token: String?)

    /** A recharge or withdrawal order once the SDK paid it. */
    class Order(val amount: String?, val bankName: String?, val bankCardNumber: String?)

    class Records(val records: List<Record>?)

    class Record(val tradeType: String?, val direction: String?, val amount: String?, val tradeTime: String?)

    class WalletCreate(val walletId: String?)
}
