package com.fenretix.sdk.wepay.net.bean

/** Payment model of a transfer or red packet. */
object TransferPaytype {
    /**
     * Passed as the paymentModel string of RequestBean.Transfer; BALANCE has the same spelling as
     * CardType.BALANCE.
     */
    const val BANK_CARD = "BANK_CARD"
    const val BALANCE = "BALANCE"
}
