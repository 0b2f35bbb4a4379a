/*
 * Kotlin reflection object for WalletPay's walletPayCallback property, bound to one WalletPay
 * receiver. get and set read and write that property on the receiver. The owner, name and
 * signature describe the property to the reflection runtime.
 */
package com.fenretix.sdk.wepay.interfaces

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class WalletPayCallbackReference(receiver: WalletPay) : MutablePropertyReference0(receiver) {
    override fun get(): Any {
        return (receiver as WalletPay).walletPayCallback
    }

    /**
     * The value is cast to WalletPayCallback, so passing any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as WalletPay).walletPayCallback = value as WalletPay.WalletPayCallback
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WalletPay::class.java)
    }

    override val name: String
        get() = "walletPayCallback"

    /**
     * This is the JVM descriptor of the getter: it takes no arguments and returns
     * WalletPay.WalletPayCallback.
     */
    override fun getSignature(): String {
        return "getWalletPayCallback()Lcom/fenretix/sdk/wepay/interfaces/WalletPay\$WalletPayCallback;"
    }
}
