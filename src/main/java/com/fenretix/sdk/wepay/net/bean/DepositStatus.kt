package com.fenretix.sdk.wepay.net.bean

/** Order status of a recharge or a withholding. */
enum class DepositStatus {
    /**
     * The constant names are the status strings themselves; renaming one changes the match.
     */
    FAIL,
    PROCESS,
    CANCEL,
    SUCCESS
}
