/*
 * Backs the wallet screen's data binding: it keeps the balance text in an observable field, loads
 * that balance from the wallet API, and turns button taps into screens for recharge, account,
 * bills, red packets and withdrawal. The card list and safety settings instead request a client
 * token for a business type and hand it to the WalletPay SDK through evoke. All three requests run
 * on the IO scheduler, deliver results on the main thread and pass failures to FailedFlowable.
 * walletPay.init is called with the activity again before each of them.
 */
package com.minelin.wahu.ui.me.webox.viewmodel

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AntiShake
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.bean.ResponseBean
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.activity.AccountActivity
import com.welmebex.wepay.ui.activity.BillActivity
import com.welmebex.wepay.ui.activity.RechargeActivity
import com.welmebex.wepay.ui.activity.RedPacketsActivity
import com.welmebex.wepay.ui.activity.WithdrawActivity
import com.minelin.wahu.R
import com.minelin.wahu.bean.User
import com.minelin.wahu.helper.AvatarHelper
import com.minelin.wahu.ui.base.CoreManager
import com.minelin.wahu.ui.me.webox.ui.activity.WalletActivity
import com.minelin.wahu.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.HashMap

class WalletModel(private val mActivity: WalletActivity) {
    /**
     * Balance text for the layout: it starts as "", becomes "--" when a query returns no balance,
     * and otherwise holds the yuan amount with two decimals.
     */
    val amount = ObservableField("")
    private val walletPay: WalletPay = WalletPay.getInstance()

    /**
     * Sets the SDK environment and result callback, so it has to run before evoke is reached from
     * myCard or settings.
     */
    fun init() {
        walletPay.setEnvironment(Constants.environment)
        walletPay.init(mActivity)
        walletPay.setBiopsy(1)
        //设置SDK回调
        walletPay.walletPayCallback = object:WalletPay.WalletPayCallback{
            // The callback body is empty, so results the SDK reports after evoke change neither
            // amount nor the screen.
            override fun callback(source: String?, status: String?, errorMessage: String?) {
            }

        }
    }

    //账户总额查询
    fun walletQuery(){
        val api =
            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        val params: MutableMap<String, String> = HashMap()
        params["walletId"] = Constants.walletId

        walletPay.init(mActivity)

        // The balance arrives in fen and is divided by 100, e.g. "12345" gives 123.45, shown as
        // "123.45", and "5" gives "0.05". Text that is not a number makes the BigDecimal
        // constructor throw.
        api.walletQuery(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseData<ResponseBean.WalletQuery>> { data ->
                if (TextUtils.isEmpty(data.data?.balance)) {
                    // TextUtils.isEmpty is also true when the response data or its balance is
                    // null.
                    amount.set("--")
                } else {
                    // 余额以分为单位，换算为元
                    amount.set(
                        DecimalFormat("0.00").format(
                            BigDecimal(data.data?.balance).divide(
                                BigDecimal(100)
                            )
                        )
                    )
                }
            }, FailedFlowable(mActivity))
    }

    //充值
    fun recharge(view: View) {
        mActivity.startActivity(
            Intent(
                mActivity.applicationContext,
                RechargeActivity::class.java
            )
        )
    }

    fun account(view: View) {
        mActivity.startActivity(
            Intent(
                mActivity.applicationContext,
                AccountActivity::class.java
            )
        )
    }

    //查看账单
    fun bill(view: View) {
        mActivity.startActivity(
            Intent(
                mActivity.applicationContext,
                BillActivity::class.java
            )
        )
    }

    //发红包
    fun redPacket(view: View) {
        // getSelf may return no user, and the name extra is then passed on as null.
        val loginUser: User? = CoreManager.getSelf(mActivity.applicationContext)
        val headUrl = AvatarHelper.getAvatarUrl(loginUser?.userId, false)
        mActivity.startActivity(
            Intent(
                mActivity.applicationContext,
                RedPacketsActivity::class.java
            )
                .putExtra("name", loginUser?.nickName)
                .putExtra("headUrl", headUrl)
        )
    }

    //提现
    fun withdraw(view: View) {
        // The withdraw screen receives amount's current text, which is still "" or "--" if no
        // balance has been loaded.
        mActivity.startActivity(
            Intent(
                mActivity.applicationContext,
                WithdrawActivity::class.java
            )
                .putExtra("amount", amount.get().toString())
        )
    }

    //我的银行卡
    fun myCard(view: View) {
        // A repeat tap on the same view id is turned away with a toast before any dialog is shown
        // or request is made.
        if (AntiShake.check(view.id)) {
            ToastUtil.showToast(mActivity.getString(R.string.repeat_click))
            return
        }

        walletPay.init(mActivity)

        val api =
            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        val params: MutableMap<String, String> = HashMap()
        params["walletId"] = Constants.walletId
        // This business type has the same text as the AuthType name passed to evoke below, so the
        // token is requested for the card list.
        params["businessType"] = "ACCESS_CARDlIST"
        // The dialog is hidden in the success consumer, just before the SDK takes over.
        mActivity.showLoadingDialog()
        api.clientTokenCreate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseData<ResponseBean.Token>> { data ->
                mActivity.hideLoadingDialog()
                // The !! throws if the response carries no token.
                walletPay.evoke(Constants.merchantId, Constants.walletId, data.data?.token!!, AuthType.ACCESS_CARDlIST.name)
            }, FailedFlowable(mActivity))
    }

    //钱包设置
    fun settings(view: View) {
        // This check uses the fixed key "WalletModel" instead of the view id, so its result does
        // not depend on which view was tapped.
        if (AntiShake.check("WalletModel")) {
            ToastUtil.showToast(mActivity.getString(R.string.repeat_click))
            return
        }

        walletPay.init(mActivity)

        val api =
            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        val params: MutableMap<String, String> = HashMap()
        params["walletId"] = Constants.walletId
        // Follows the same token flow as myCard, with a business type matching
        // AuthType.ACCESS_SAFETY.
        params["businessType"] = "ACCESS_SAFETY"

        mActivity.showLoadingDialog()
        api.clientTokenCreate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseData<ResponseBean.Token>> { data ->
                mActivity.hideLoadingDialog()
                walletPay.evoke(Constants.merchantId, Constants.walletId, data.data?.token!!, AuthType.ACCESS_SAFETY.name)
            }, FailedFlowable(mActivity))
    }
}
