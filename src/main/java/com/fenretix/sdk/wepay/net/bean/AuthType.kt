package com.fenretix.sdk.wepay.net.bean

/**
 * Constant names are compared with intent extras by name, so renaming one changes matching.
 */
enum class AuthType {
    VERIFY_CERT,//安装数字证书
    FIRSTSET_PASSWORD,//首次设置支付密码
    ACCESS_SAFETY,//访问账户安全设置
    ACCESS_CARDlIST,//访问绑卡列表
    RECHARGE,//充值
    TRANSFER,//转账
    WITHHOLDING,//提现
    REDPACKET//红包

}
