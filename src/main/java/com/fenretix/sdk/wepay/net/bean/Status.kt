package com.fenretix.sdk.wepay.net.bean

/** Result status reported to WalletPayCallback and carried in the server's answers. */
object Status {
    /**
     * Same spellings as the DepositStatus names, so either can be compared as a string.
     */
    const val SUCCESS = "SUCCESS"
    const val FAIL = "FAIL"
    const val PROCESS = "PROCESS"
    const val CANCEL = "CANCEL"
}
