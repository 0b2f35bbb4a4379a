/*
 * Declares the merchant server's POST calls for Retrofit: each sends its map as the JSON body and
 * yields a Flowable with one ResponseData carrying the typed answer. Wallet query and creation,
 * token creation, recharge and withholding with their order queries, and trade records are
 * covered.
 */
package com.welmebex.wepay.net.api

import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.welmebex.wepay.net.bean.ResponseBean
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

/** The merchant server's calls; each takes its fields as a JSON object. */
interface WepayApi {
    @POST("merchant/walletQuery")
    fun walletQuery(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.WalletQuery>>

    @POST("merchant/clientTokenCreate")
    fun clientTokenCreate(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Token>>

    /**
     * Recharge and withholding answer with the same Token shape as clientTokenCreate, while their
     * order queries answer with an Order.
     */
    @POST("merchant/walletRecharge")
    fun walletRecharge(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Token>>

    @POST("merchant/walletRechargeQuery")
    fun walletRechargeQuery(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Order>>

    @POST("merchant/withholding")
    fun withholding(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Token>>

    @POST("merchant/walletWithholdingQuery")
    fun walletWithholdingQuery(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Order>>

    @POST("merchant/tradeRecordQuery")
    fun tradeRecordQuery(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.Records>>

    @POST("merchant/walletCreate")
    fun walletCreate(@Body params: Map<String, String>): Flowable<ResponseData<ResponseBean.WalletCreate>>
}
