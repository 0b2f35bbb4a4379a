package com.fenretix.sdk.wepay.net.bean

/** Card.bankCardType; BALANCE marks the wallet balance row of the card chooser. */
enum class CardType {
    DEBIT_CARD,
    CREDIT_CARD,
    BALANCE
}
