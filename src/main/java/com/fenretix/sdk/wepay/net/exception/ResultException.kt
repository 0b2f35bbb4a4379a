package com.fenretix.sdk.wepay.net.exception

import java.io.IOException

/** An answer the SDK refuses (its decryption or signature check failed). */
class ResultException(val code: String, message: String) : IOException(message)
