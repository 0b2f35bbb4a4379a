package com.fenretix.sdk.wepay.net.bean

/** Card.bankCardType; BALANCE marks the wallet balance row of the card chooser. */
object CardType {
    /**
     * Values are compared as raw strings, so spelling and case matter.
     */
    const val DEBIT_CARD = "DEBIT_CARD"
    const val CREDIT_CARD = "CREDIT_CARD"
    const val BALANCE = "BALANCE"
}
