package com.fenretix.sdk.wepay.net.bean

/**
 * Constant names are the server's error codes; each trailing comment gives the meaning.
 */
enum class ErrorCode {
    EJ0000302,//支付密码错误
    EJ0000120,//余额不足
    EJ0000121,//无可用银行卡
    EJ0000518//银行卡已绑定
}
