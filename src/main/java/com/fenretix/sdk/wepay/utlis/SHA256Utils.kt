package com.fenretix.sdk.wepay.utlis

import java.security.MessageDigest

/**
 * Each byte becomes two hex digits, so the result is always 64 characters.
 */
object SHA256Utils {
    /** Lowercase hex of SHA-256 over the UTF-8 bytes. */
    fun getSHA256StrJava(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it.toInt() and 0xff) }
}
