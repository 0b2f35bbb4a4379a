package com.welmebex.wepay.net.bean

/** Posted on EventBus when a wallet has been opened. */
class EventOpenWalletMsg {
    /**
     * Both fields stay null unless the sender sets them.
     */
    var walletId: String? = null
    var data: String? = null
}
