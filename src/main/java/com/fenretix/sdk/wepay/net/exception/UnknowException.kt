package com.fenretix.sdk.wepay.net.exception

import java.io.IOException

/** The server answered with an error page instead of data. */
class UnknowException(message: String) : IOException(message)
