/*
 * Plain string constants, unlike RedEnvelopeStatus's enum, with the same three names.
 */
package com.fenretix.sdk.wepay.net.bean

object TransferStatus {
    const val FAIL = "FAIL"
    const val PROCESS = "PROCESS"
    const val SEND = "SEND"
}
