package com.welmebex.wepay.utlis

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's own network identity, read from its interfaces. */
object NetUtils {
    /**
     * false sorts before true, so loopback interfaces come last. The sort is stable and keeps the
     * system order otherwise.
     */
    private fun interfaces() = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp }
        .sortedBy { it.isLoopback }

    /** The first IPv4 address of an active interface, preferring non-loopback ones. */
    @JvmStatic
    fun getNetIp(): String = interfaces().flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address }?.hostAddress ?: "127.0.0.1"

    /** The hardware address of the first active interface that has one, as "aa:bb:…". */
    @JvmStatic
    fun getMacAddress(context: Context): String = interfaces().mapNotNull { it.hardwareAddress }
        .firstOrNull { it.isNotEmpty() }?.joinToString(":") { "%02x".format(it) } ?: "02:00:00:00:00:00"
}
