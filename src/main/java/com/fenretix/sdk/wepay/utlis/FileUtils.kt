package com.fenretix.sdk.wepay.utlis

import java.io.File

object FileUtils {
    /** Writes bytes to path, replacing the file. */
    fun saveFile(path: String, bytes: ByteArray) {
        val file = File(path)
        // Missing parent folders are created first. A bare file name has no parent to create.
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
