/*
 * Serializable record of one bound bank card; every field is mutable and defaults to null, zero or
 * false, so a card with only some fields filled is still a valid object.
 */
package com.fenretix.sdk.wepay.net.bean

import java.io.Serializable

/**
 * 银行卡信息
 */
class Card : Serializable {
    var id: String? = null //绑卡ID
    var memberId: String? = null //会员ID
    var nameDesc: String? = null //姓名
    var bankCode: String? = null //银行编号
    var phoneNumber: String? = null //手机号
    var bankCardType: String? = null //卡类型
    var bankCardNumberDesc: String? = null //银行卡号
    var bindStatus: String? = null //银行卡状态
    var createDateTime: Long = 0 //创建时间
    var isBalanceFoot // 是否余额卡
            = false
    var defaultCard // 是否默认卡
            = false
    var active = false
    var bankLogo: String? = null
    var bankName: String? = null
}
