package com.fenretix.sdk.wepay.net.bean

/** Result status reported to WalletPayCallback and carried in the server's answers. */
enum class Status {
    SUCCESS,
    FAIL,
    PROCESS,
    CANCEL
}
