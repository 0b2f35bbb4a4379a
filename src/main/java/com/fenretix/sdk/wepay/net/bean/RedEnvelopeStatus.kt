/*
 * Three states; SEND stands where DepositStatus has SUCCESS, and there is no CANCEL.
 */
package com.fenretix.sdk.wepay.net.bean

enum class RedEnvelopeStatus {
    FAIL,
    PROCESS,
    SEND
}
