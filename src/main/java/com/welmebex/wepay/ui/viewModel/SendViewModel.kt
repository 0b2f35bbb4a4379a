/*
 * Fetches one page of outgoing red-packet trade records for the configured wallet and merchant and
 * hands them to the send fragment. getData builds the query map, shows the activity's loading
 * dialog, runs the request on an IO thread and handles the result on the main thread, where the
 * fragment's loading state is ended and load-more is turned off once a page comes back short.
 */
package com.welmebex.wepay.ui.viewModel

import androidx.lifecycle.ViewModel
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.bean.ResponseBean
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.fragment.SendFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

class SendViewModel : ViewModel() {


    fun getData(fragment: SendFragment, pageIndex: Int) {
        val baseActivity = fragment.activity as BaseActivity
        val map = HashMap<String, String>()
        map["version"] = "3.0"
        map["requestId"] = ""
        map["walletId"] = Constants.walletId //钱包ID
        map["merchantId"] = Constants.merchantId
        // The page size must match the 20 checked in the success handler, because a shorter page
        // is treated as the last one.
        map["pageSize"] = "20"
        map["startDateTime"] = "2018-08-01 00:00:00"
        // The end bound is the current day at 23:59:59, formatted with the device's default
        // locale.
        map["endDateTime"] = SimpleDateFormat("yyyy-MM-dd").format(Date()) + " 23:59:59"
        map["pageIndex"] = pageIndex.toString()
        map["tradeType"] = "WEBOX_REDPACKET"//WEBOX_FIXVALUE(WeBox小魔方充值)  WEBOX_REDPACKET(WeBox红包)
        map["direction"] = "DECREASE"//INCREASE转入，DECREASE转出
        map["tradeSubType"] = ""

        val api = RetrofitClient.getInstance().create(
            baseActivity.applicationContext,
            WepayApi::class.java
        )
        baseActivity.showLoadingDialog()
        api
            .tradeRecordQuery(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ResponseData<ResponseBean.Records>> {
                    baseActivity.hideLoadingDialog()
                    // finishComplete runs before the record checks, so the fragment's loading
                    // state ends even when records is null or empty.
                    fragment.finishComplete()
                    if (it.data?.records!=null) {
                        // For example, 12 records is fewer than 20, so load-more is switched off,
                        // while exactly 20 leaves it on.
                        if (it.data?.records!!.size < 20) {
                            fragment.setOpenLoadMore(false)
                        }
                    }
                    if (it.data?.records!=null) {
                        // Empty pages are never passed to setData.
                        if (it.data?.records!!.size > 0) {
                            fragment.setData(it.data?.records!!)
                        }
                    }
                },

                object : FailedFlowable(baseActivity) {
                    @Throws(java.lang.Exception::class)
                    override fun accept(e: Throwable) {
                        // The base failure handling runs first, and then the fragment's loading
                        // state is ended as on success.
                        super.accept(e)
                        fragment.finishComplete()
                    }

                })

    }

}
