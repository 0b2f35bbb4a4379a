/*
 * Maps the same eight names as AuthType to Chinese display labels, held in code.
 */
package com.fenretix.sdk.wepay.net.bean

enum class AuthTypeName(val code: String) {
    VERIFY_CERT("数字证书"),
    FIRSTSET_PASSWORD("设置支付密码"),
    ACCESS_SAFETY("安全设置页面"),
    ACCESS_CARDlIST("卡列表页面"),
    RECHARGE("充值"),
    TRANSFER("转账"),
    WITHHOLDING("提现"),
    REDPACKET("红包")

}
