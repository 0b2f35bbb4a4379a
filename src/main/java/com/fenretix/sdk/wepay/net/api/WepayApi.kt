package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.ResponseData

import io.reactivex.Flowable
import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Wepay 接口类
 */
interface WepayApi {

    /**
     * 钱包查询
     */
    @POST("wallet/query")
    fun walletQuery(@Body body: Any): Flowable<Beans.WalletResult>


    /**
     * 下载文件
     */
    @GET
    fun downloadByStore(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * 校验token
     */
    @POST("clientToken/validate")
    fun validateToken(@Body body: Any): Flowable<Beans.ValidateTokenResult>

    /**
     * 校验token并认证
     */
    @POST("clientToken/validateAndAuth")
    fun newValidateToken(@Body body: Any): Flowable<Beans.ValidateTokenResult>

    /**
     * 查询已绑定的银行卡
     */
    @POST("wallet/bindcard/query")
    fun getAllBankCards(@Body body: Any): Flowable<Beans.BindList>

    /**
     * 绑卡请求
     */
    @POST("wallet/bindcard/submit")
    fun bindCardSubmit(@Body body: Any): Flowable<Beans.BindCard>

    /**
     * 绑卡验证码请求
     */
    @POST("bindcard/bindSendSms")
    fun bindSendSms(@Body body: Any): Flowable<Beans.BindCard>

    /**
     * 绑卡短验证码验证
     */
    @POST("wallet/bindcard/confirm")
    fun bindCardConfirm(@Body body: Any): Flowable<Beans.BindCard>

    /**
     * 绑卡
     */
    @POST("app/bankcard/bind")
    fun bind(@Body body: Any): Flowable<ResponseData<String>>

    /**
     * 解绑请求
     */
    @POST("wallet/bindcard/unbind")
    fun unbind(@Body body: Any): Flowable<Beans.BindCard>

    /**
     * 生成数字证书
     */
    @POST("wallet/cert/generateCert")
    fun generateCert(@Body body: Any): Flowable<Beans.GenerateCertResult>

    /**
     * 证书短信验证
     */
    @POST("wallet/cert/authSms")
    fun authSms(@Body body: Any): Flowable<Beans.AuthSmsResult>


    /**
     * 充值
     */
    @POST("wallet/recharge/confirm")
    fun deposit(@Body body: Any): Flowable<Beans.DepositResult>

    /**
     * 提现
     */
    @POST("wallet/withholding/confirm")
    fun withdraw(@Body body: Any): Flowable<Beans.WithdrawResult>

    /**
     * 转账
     */
    @POST("wallet/transfer/confirmTransfer")
    fun transfer(@Body body: Any): Flowable<Beans.TransferResult>


    /**
     * 红包
     */
    @POST("wallet/redpacket/confirm")
    fun redEnvelope( @Body body: Any): Flowable<Beans.RedEnvelopeResult>

    /**
     * 获取短信验证码
     */
    @POST("wallet/auth/sendCaptcha")
    fun sendCaptcha(@Body body: Any): Flowable<Beans.Captcha>

    /**
     * 认证来源
     */
    @POST("wallet/auth/authSource")
    fun authSource(@Body body: Any): Flowable<Beans.AuthSource>
    /**
     * 用户认证
     */
    @POST("wallet/auth/authUser")
    fun authUser(@Body body: Any): Flowable<Beans.AuthUser>
    /**
     * 身份认证
     */
    @POST("wallet/auth/authPerson")
    fun authPerson(@Body body: Any): Flowable<Beans.AuthUser>

    /**
     * 身份证号认证
     */
    @POST("wallet/auth/authSingleIdCardNo")
    fun authSingleIdCardNo(@Body body: Any): Flowable<Beans.AuthUser>

    /**
     * 支付密码校验
     */
    @POST("wallet/safe/validatePassWord")
    fun checkTradePassword(@Body param: RequestBean.CheckTradePasswordRequest): Flowable<Beans.CheckPassword>
    /**
     * 发送绑卡短信验证码
     */
    @POST("wallet/auth/sendBindCardPhoneSms")
    fun sendBindCardPhoneSms(@Body body: Any): Flowable<Beans.Captcha>
    /**
     * 绑卡手机验证码认证
     */
    @POST("wallet/auth/authBindCardPhoneSms")
    fun authBindCardPhoneSms(@Body body: Any): Flowable<Beans.AuthUser>
    /**
     * 删除证书
     */
    @POST("wallet/cert/deleteCert")
    fun deleteCert(@Body body: Any): Flowable<ResponseData<Any>>
    /**
     * 设置支付密码
     */
    @POST("wallet/safe/setPayPassWord")
    fun setTradePassword(@Body param: RequestBean.SetTradePasswordRequest): Flowable<Beans.CheckPassword>
    /**
     * 修改支付密码
     */
    @POST("updateTradePassword")
    fun updateTradePassword(@Body param: RequestBean.UpdateTradePasswordRequest): Flowable<ResponseData<String>>

    /**
     * 忘记支付密码
     */
    @POST("forgetTradePassword")
    fun retrieveTradePassword(@Body param: RequestBean.RetrieveTradePasswordRequest): Flowable<ResponseData<String>>
    /**
     * 上传图片
     */
    @Multipart
    @POST("auth/imgUpload")
    fun uploadImage(@Part partList: List<MultipartBody.Part>,@Header("decryptKey") decryptKey: String,@Header("tokenId") tokenId: String): Flowable<ResponseData<String>>
}
