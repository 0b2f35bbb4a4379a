/*
 * Declares the data classes, grouped in one object, that hold the results of network calls:
 * verification codes, wallet balance, token checks, transfers, deposits, withdrawals, red
 * envelopes, password checks, card binding, user auth and certificates. Every class but the last
 * has a status string and a cause that defaults to one fixed message when no value is passed.
 */
package com.fenretix.sdk.wepay.net.bean

/**
 * 网络层的实体类封装
 * 主要包含 接口返回结果
 */
object Beans {

    data class AuthSmsResult(
        var status: String,
        var kaptchaId: String,
        var cause: String = "未知异常",
        var idCardNoDesc: String,
        var nameDesc: String,
        var mobileDesc: String
    )

    data class WalletResult(
        var status: String,
        var balance: String,
        var cause: String = "未知异常",
        var idCardNoDesc: String,
        var nameDesc: String,
        var mobileDesc: String
    )

    /**
     * authItems defaults to null and hasPassword to false. Arrays compare by identity, so the
     * generated equals and hashCode treat authItems by reference, not by content.
     */
    data class ValidateTokenResult(
        var authItems: Array<String>? = null,
        var status: String,
        var tokenStatus: String,
        var cause: String = "未知异常",
        var businessType: String,
        var requestId: String,
        var amount: String,
        var walletId: String,
        var hasPassword: Boolean = false
    )

    /**
     * errorCount defaults to 0, and errorMessage and cause share one default text. Transfer,
     * deposit, withdraw and red envelope results have the same fields and differ only in the name
     * of the last status field.
     */
    data class TransferResult(
        var status: String,
        var code: String,
        var errorCount: Int = 0,
        var errorMessage: String = "未知异常",
        var cause: String = "未知异常",
        var transferStatus: String
    )

    data class DepositResult(
        var status: String,
        var code: String,
        var errorCount: Int = 0,
        var errorMessage: String = "未知异常",
        var cause: String = "未知异常",
        var orderStatus: String
    )

    data class WithdrawResult(
        var status: String,
        var code: String,
        var errorCount: Int = 0,
        var errorMessage: String = "未知异常",
        var cause: String = "未知异常",
        var withholdingStatus: String
    )

    data class RedEnvelopeResult(
        var status: String,
        var code: String,
        var errorCount: Int = 0,
        var errorMessage: String = "未知异常",
        var cause: String = "未知异常",
        var orderStatus: String
    )

    /**
     * Has the same shape as the transfer result but no errorMessage; safeStatus is its own status
     * field.
     */
    data class CheckPassword(
        var status: String,
        var code: String,
        var errorCount: Int = 0,
        var cause: String = "未知异常",
        var safeStatus: String
    )

    /**
     * As in ValidateTokenResult, authItems is nullable and is compared by reference.
     */
    data class AuthSource(
        var authItems: Array<String>? = null,
        var status: String,
        var cause: String = "未知异常"
    )

    data class BindCard(
        var cause: String = "未知异常",
        var bindStatus: String,
        var kaptchaId: String,
        var bindCardId: String,
        var status: String,
        var code: String,
        var cardType: String,
        var bankName: String
    )

    data class AuthUser(
        var status: String,
        var cause: String = "未知异常",
        var authStatus: String
    )

    data class Captcha(
        var kaptchaId: String,
        var status: String,
        var cause: String = "未知异常"
    )


    /**
     * bindCards has no default and is not nullable, so a list must be supplied even when it is
     * empty.
     */
    data class BindList(
        var bindCards: ArrayList<Card>,
        var queryStatus: String,
        var cause: String = "未知异常",
        var status: String
    )

    /**
     * Has no status or cause, so any failure reason has to come from somewhere other than this
     * object.
     */
    data class GenerateCertResult(
        var deviceNo: String,
        var cerToken: String,
        var pfx: String
    )


}
