package com.fenretix.sdk.wepay.net.rxjava

import android.content.Context

import com.alibaba.fastjson.JSON
import com.fenretix.sdk.wepay.net.exception.ResultException
import com.fenretix.sdk.wepay.net.exception.UnknowException
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.welmebex.wepay.utlis.ToastUtil

import io.reactivex.functions.Consumer

import java.io.IOException

/**
 * Error handler of a request: keeps the message for getMMsg() and shows it to the user as a toast.
 */
open class ExternalFlowable(private val context: Context) : Consumer<Throwable> {
    private var msg: String? = null

    fun getMMsg(): String? = msg

    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        // The server's own cause wins; a missing or empty one falls back to message(), which never
        // returns null, so msg!! holds.
        msg = cause(t)?.takeIf { it.isNotEmpty() } ?: message(t)
        ToastUtil.showToast(context.applicationContext, msg!!)
    }

    private fun message(t: Throwable): String = when {
        // Connection failures get the network message; ResultException and UnknowException are
        // IOExceptions too but keep their own text.
        t is IOException && t !is ResultException && t !is UnknowException -> "网络异常，请稍后重试"
        t.message.isNullOrEmpty() -> "未知异常"
        else -> t.message!!
    }

    companion object {
        /** The reason a refusing server gives in its HTTP error's body, as {"cause": …}; null for other errors. */
        fun cause(t: Throwable): String? = try {
            JSON.parseObject((t as? HttpException)?.response()?.errorBody()?.string())?.getString("cause")
        } catch (e: Exception) {
            null
        }
    }
}
