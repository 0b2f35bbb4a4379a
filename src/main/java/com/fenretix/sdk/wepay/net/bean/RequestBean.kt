package com.fenretix.sdk.wepay.net.bean

/** Request bodies; each becomes the JSON the wallet server reads. */
object RequestBean {
    /** isEncryption true: the hmac is signed with the device's private key. */
    data class IsEncryption(val isEncryption: Boolean)

    data class ValidateToken(val token: String)

    data class BusinessCode(val businessCode: String)

    /** Recharge and withholding confirm. */
    data class Withdraw(val token: String?, val bindCardId: String, val password: String)

    /** Transfer and red-packet confirm. */
    data class Transfer(val token: String?, val bindCardId: String, val password: String, val paymentModel: String)

    /**
     * The default Gson built in CustomGsonConverterFactory leaves null fields out of the body, so
     * a null phoneNumber, bankCardNo or allowCredit is absent rather than null.
     */
    data class BindCardSubmit(
        val phoneNumber: String?,
        val bankCardNo: String?,
        val requestNo: String,
        val deviceId: String,
        val allowCredit: String?
    )

    data class BindSendSms(val phoneNumber: String?)

    data class BindCardConfirm(val bindCardId: String, val msgCode: String)

    data class BindCardPhoneSms(val phoneNumber: String?, val bindCardId: String, val msgCode: String)

    /** image: Base64 face image. */
    data class AuthPerson(val image: String)

    data class SendSms(val walletId: String?)

    /**
     * msgCode and kaptchaId are nullable; when null they are left out of the JSON.
     */
    data class AuthenticationModel(val idCardNo: String, val msgCode: String?, val kaptchaId: String?)

    data class GenerateCert(val deviceId: String, val idCardNo: String, val msgCode: String?, val kaptchaId: String?)

    /**
     * Field names become the JSON keys; renaming one changes the request.
     */
    data class CheckTradePasswordRequest(val password: String)

    data class SetTradePasswordRequest(val password: String)

    data class UpdateTradePasswordRequest(val password: String)

    data class RetrieveTradePasswordRequest(val password: String)
}
