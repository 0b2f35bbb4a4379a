package com.fenretix.sdk.wepay.net.bean

/** An answer that carries its content in data. */
class ResponseData<T> {
    /**
     * Stays null when the answer has no data field, so callers must check it.
     */
    var data: T? = null
}
