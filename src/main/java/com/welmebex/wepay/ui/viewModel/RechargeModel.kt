/*
 * Checks a typed recharge amount, asks the server for a payment token for that amount in fen, and
 * hands the token to the WalletPay SDK. On a success or pending callback it queries whether the
 * recharge was credited. The SDK callback is installed before the recharge request, so it is in
 * place when evoke runs. It reads requestId, which the request's response fills in just before
 * evoke. isClick is set on entry and cleared on each exit: a rejected amount, the recharge
 * response or error, a failed SDK status, or the query's response or error.
 */
package com.welmebex.wepay.ui.viewModel

import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.bean.ResponseBean
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.activity.RechargeActivity
import com.welmebex.wepay.utlis.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.DecimalFormat

class RechargeModel(private val mActivity: RechargeActivity) {
    val amount = ObservableField("")
    val isClick = ObservableField(false)

    fun sure(view: View) {
        val api = RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)

        isClick.set(true)

        //充值限制金额
        // An empty or unreadable amount counts as 0, so it gets the minimum's message.
        val typedAmount = ("${amount.get()}".toBigDecimalOrNull() ?: BigDecimal.ZERO).toDouble()
        // The limits are 0.01 to 50000 yuan inclusive: "50000.01" gets the maximum message and
        // "0.001" the minimum one.
        if (typedAmount > 50000.0) {
            isClick.set(false)
            ToastUtil.showToast(mActivity.applicationContext,"最大充值金额" + DecimalFormat("0.00").format(50000.0) + "元")

            return
        }

        if (typedAmount < 0.01) {
            isClick.set(false)
            ToastUtil.showToast(mActivity.applicationContext,"最小充值金额" + DecimalFormat("0.00").format(0.01) + "元")

            return
        }

        val map = HashMap<String, String>()

        //充值金额
        val amountInFen = BigDecimal("${amount.get()}").multiply(BigDecimal(100))
        map["amount"] = amountInFen.toInt().toString()

        val queryParams = HashMap<String, String>()
        // The callback captures this var; it stays empty if the recharge response carries no
        // requestId.
        var requestId: String = ""

        //1.获取钱包支付实例
        val walletPay = WalletPay.getInstance()
        //2.初始化
        walletPay.init(mActivity)
        //3.实现钱包支付回调
        walletPay.walletPayCallback = object :WalletPay.WalletPayCallback{
            override fun callback(source: String?, status: String?, errorMessage: String?) {
                when(status){
                    "SUCCESS"->{
                        //回调成功后 调用接口 查询是否充值入账
                        queryParams["requestId"] = requestId
                        api.walletRechargeQuery(queryParams)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                object : Consumer<Any> {
                                    override fun accept(data: Any) {
                                        isClick.set(false)
                                    }
                                },
                                object : FailedFlowable(mActivity) {
                                    override fun accept(e: Throwable) {
                                        super.accept(e)
                                        isClick.set(false)
                                    }
                                })
                    }

                    "PROCESS"->{
                        //回调成功后 调用接口 查询是否充值入账
                        queryParams["requestId"] = requestId
                        api.walletRechargeQuery(queryParams)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                object : Consumer<Any> {
                                    override fun accept(data: Any) {
                                        isClick.set(false)
                                    }
                                },
                                object : FailedFlowable(mActivity) {
                                    override fun accept(e: Throwable) {
                                        super.accept(e)
                                        isClick.set(false)
                                    }
                                })
                    }
                    else->{
                        isClick.set(false)
                        ToastUtil.showToast(mActivity.applicationContext,"$errorMessage")
                    }
                }
            }
        }

        // The dialog is shown only after the amount passed both checks; the recharge success
        // handler hides it, and the later query callbacks never touch it.
        mActivity.showLoadingDialog()

        api.walletRecharge(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ResponseData<ResponseBean.Token>> {
                override fun accept(data: ResponseData<ResponseBean.Token>) {
                    mActivity.hideLoadingDialog()
                    isClick.set(false)

                    //获取支付token 请求参数
                    if (!TextUtils.isEmpty(data.data?.requestId)) {
                        requestId = data.data?.requestId!!
                    }

                    //4.调用方法发起支付
                    walletPay.evoke(Constants.merchantId,Constants.walletId,data.data?.token!!,AuthType.RECHARGE.name)
                }
            }, object : FailedFlowable(mActivity) {
                override fun accept(e: Throwable) {
                    super.accept(e)
                    isClick.set(false)
                }
            })
    }
}
