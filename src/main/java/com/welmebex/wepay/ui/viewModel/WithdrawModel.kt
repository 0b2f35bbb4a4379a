/*
 * Backs a withdrawal screen with bindable fields and two click handlers. all fetches the wallet
 * balance from the server, converts it from cents to yuan and puts it in the amount field. sure
 * checks the typed amount and asks the server to create a withholding order. It then hands the
 * returned token to the WalletPay SDK, whose callback queries the order by its request ID and
 * opens the result screen. isClick is raised while a submission is in flight and dropped on each
 * failure path.
 */
package com.welmebex.wepay.ui.viewModel

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.databinding.ObservableField

import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.activity.EndingActivity
import com.welmebex.wepay.ui.activity.WithdrawActivity
import com.welmebex.wepay.utlis.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.HashMap

class WithdrawModel(private val mActivity: WithdrawActivity) {

    /**
     * Amount in yuan as a decimal string; sure converts it to integer cents before sending.
     */
    val amount: ObservableField<String> = ObservableField("")
    val arrivalAmountText: ObservableField<String> = ObservableField("下一步")
    val arrivalAmount: ObservableField<String> = ObservableField("")
    val fee: ObservableField<String> = ObservableField("")
    /**
     * True from the start of a submission until a request fails, the withholding order returns, or
     * the SDK reports a status other than pending or success.
     */
    val isClick: ObservableField<Boolean> = ObservableField(false)
    val availableAmountText: ObservableField<String> = ObservableField("")
    val hintText: ObservableField<String> = ObservableField("")


    /**
     * 全部提现
     * */
    fun all(view: View) {
        mActivity.showLoadingDialog()
        val api = RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        val params = HashMap<String, String>()
        params["version"] = "3.0"
        params["merchantId"] = Constants.merchantId
        params["walletId"] = Constants.walletId

        api.walletQuery(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mActivity.hideLoadingDialog()
                // The balance arrives in cents, so 12345 becomes 123.45.
                amount.set("${BigDecimal(it.data?.balance).toDouble() / 100}")
                availableAmountText.set("可用余额：${BigDecimal(it.data?.balance).toDouble() / 100}")
            }, FailedFlowable(mActivity))

    }

    /**
     * 确定
     * */
    fun sure(view: View) {
        // The entered amount may not exceed the amount passed in by the launching screen.
        // An empty or unreadable amount counts as 0, so it gets the minimum's message.
        val typedAmount = amount.get().toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        if (BigDecimal(mActivity.intent.getStringExtra("amount")) < typedAmount) {
            ToastUtil.showToast(mActivity.applicationContext, "输入金额超过钱包余额")
            return
        }

        if (typedAmount.toDouble() < Constants.lessWithdrawalMoney) {
            ToastUtil.showToast(
                mActivity.applicationContext,
                "最小提现金额" + DecimalFormat("0.00").format(Constants.lessWithdrawalMoney) + "元"
            )
            return
        }

        if (BigDecimal(amount.get().toString()).toDouble() <= 0) {
            ToastUtil.showToast(mActivity.applicationContext, "最小提现金额0.01元")
            return
        }

        // Fixed upper limit of 50000 yuan per withdrawal, checked separately from the balance
        // limit above.
        if (BigDecimal(amount.get().toString()).toDouble() > 50000) {
            ToastUtil.showToast(
                mActivity.applicationContext,
                "最大提现金额" + DecimalFormat("0.00").format(50000.0) + "元"
            )
            return
        }

        val api = RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        isClick.set(true)
        val params = HashMap<String, String>()
        // Converts yuan to integer cents; toInt drops any fraction, so 12.345 becomes 1234.
        params["amount"] = "${(BigDecimal(amount.get().toString()) * BigDecimal(100)).toInt()}"
        // arrivalAmount must already hold a decimal string here, and it is converted to cents the
        // same way.
        params["arrivalAmount"] = "${(BigDecimal(arrivalAmount.get().toString()) * BigDecimal(100)).toInt()}"
        val walletPay = WalletPay.getInstance()
        walletPay.init(mActivity)
        // Filled from the withholding response before evoke runs, and read later by the SDK
        // callback through this closure.
        var requestId = ""
        // The callback is attached before the order request, so it is in place when evoke later
        // reports a result.
        walletPay.walletPayCallback = object : WalletPay.WalletPayCallback {
            override fun callback(source: String?, status: String?, errorMessage: String?) {
                // A pending and a finished status both lead to the same order query; any other
                // status ends the flow with the SDK's message.
                if (status == "PROCESS" || status == "SUCCESS") {
                    val queryParams = HashMap<String, String>()
                    queryParams["requestId"] = requestId
                    api.walletWithholdingQuery(queryParams).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            mActivity.hideLoadingDialog()
                            // Bank name plus the card's last four digits, so a card ending in 5678
                            // gives the name followed by 5678; a card number of four or fewer
                            // digits gives an empty string.
                            val bankName = if (it.data?.bankCardNumber?.length!! > 4) {
                                "${it.data?.bankName}${it.data?.bankCardNumber?.substring(it.data?.bankCardNumber?.length!! - 4)}"
                            } else {
                                ""
                            }
                            // The result screen gets type 2 and the order amount converted back
                            // from cents to yuan, and then this screen finishes.
                            mActivity.startActivity(
                                Intent(mActivity.applicationContext, EndingActivity::class.java)
                                    .putExtra("type", 2).putExtra("bankName", bankName)
                                    .putExtra("amount", "" + (BigDecimal(it.data?.amount).toDouble() / 100))
                            )
                            mActivity.finish()
                        }, object : FailedFlowable(mActivity) {
                            override fun accept(e: Throwable) {
                                super.accept(e)
                                isClick.set(false)
                            }
                        })
                } else {
                    isClick.set(false)
                    ToastUtil.showToast(mActivity.applicationContext, "$errorMessage")
                }
            }
        }

        mActivity.showLoadingDialog()
        api.withholding(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!TextUtils.isEmpty(it.data?.requestId))
                    requestId = it.data?.requestId!!
                mActivity.hideLoadingDialog()
                // The flag drops once the order exists, before the SDK takes over.
                isClick.set(false)
                // The order's token authorizes the SDK's withholding flow; its outcome arrives in
                // the callback set above.
                walletPay.evoke(Constants.merchantId, Constants.walletId, it.data?.token!!, AuthType.WITHHOLDING.name)
            }, object : FailedFlowable(mActivity) {
                override fun accept(e: Throwable) {
                    // Runs the shared failure handling first, then allows submitting again.
                    super.accept(e)
                    isClick.set(false)
                }
            })
    }

}
