/*
 * Builds Retrofit services for the merchant server over one shared OkHttpClient with a 15 s
 * connect and a 30 s read timeout.
 */
package com.welmebex.wepay.net.client

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.welmebex.wepay.constant.Constants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Plain JSON calls to the merchant server at Constants.baseUrl, naming the app's merchant and wallet in headers. */
class RetrofitClient private constructor() {
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).addInterceptor {
            it.proceed(it.request().newBuilder().header("merchantId", Constants.merchantId)
                .header("walletId", Constants.walletId).build())
        }.build()

    /**
     * Each call builds a new Retrofit from the current Constants.baseUrl, which must be a valid
     * URL ending in "/" or Retrofit's builder throws.
     */
    fun <T> create(context: Context, service: Class<T>): T =
        Retrofit.Builder().baseUrl(Constants.baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(service)

    companion object {
        private val instance = RetrofitClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
