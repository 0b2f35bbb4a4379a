/*
 * Fetches one page of outgoing trade records for a CostFragment and passes them back to it.
 * getData builds a request map with direction DECREASE and calls tradeRecordQuery on the io
 * scheduler. The result is handled on the main thread, where the fragment's refresh state ends and
 * paging stops once a short page arrives. All subscriptions share one CompositeDisposable, which
 * onCleared clears.
 */
package com.welmebex.wepay.ui.viewModel

import androidx.lifecycle.ViewModel

import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.bean.ResponseBean
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.activity.BillActivity
import com.welmebex.wepay.ui.fragment.CostFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class CostViewModel : ViewModel() {
    private val requests = CompositeDisposable()

    override fun onCleared() {
        requests.clear()
    }

    /*支出*/
    public fun getData(fragment: CostFragment, pageIndex: Int) {
        // Requires the fragment to be attached to a BillActivity; the cast throws otherwise.
        var activity = fragment.getActivity() as BillActivity
        var params: HashMap<String, String> = HashMap<String, String>()
        params["version"] = "3.0"
        params["requestId"] = ""
        params["walletId"] = Constants.walletId
        params["merchantId"] = Constants.merchantId
        // Must stay equal to the 20 checked below to detect the last page.
        params["pageSize"] = "20"
        params["startDateTime"] = "2018-08-01 00:00:00"
        // The upper bound is the last second of today's local date.
        params["endDateTime"] = SimpleDateFormat("yyyy-MM-dd").format(Date()) + " 23:59:59"
        params["pageIndex"] = "$pageIndex"
        params["tradeType"] = ""
        params["direction"] = "DECREASE"
        params["tradeSubType"] = ""
        var wepayApi = RetrofitClient.getInstance().create(activity.getApplicationContext(), WepayApi::class.java)
        // Hidden only in the success callback; errors go through FailedFlowable.
        activity.showLoadingDialog()
        requests.add(wepayApi.tradeRecordQuery(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ResponseData<ResponseBean.Records>> { response ->
                            activity.hideLoadingDialog()
                            // Runs before the null check, so the indicator also ends on an empty
                            // body.
                            fragment.finishComplete()
                            var data: ResponseBean.Records? = response.data
                            if (data?.records==null){
                                return@Consumer
                            }
                            // Example: 12 records (under 20) means no further page, so load-more
                            // turns off; a full page of 20 leaves it on.
                            if (response.data?.records!!.size <20){
                                fragment.setOpenLoadMore(false)
                            }
                            // An empty list skips setData, so the fragment keeps its current rows.
                            if (response.data?.records!!.size >0){
                                fragment.setData(response.data?.records!!)
                            }

                        }, object : FailedFlowable(activity) {
                    override fun accept(e: Throwable) {
                        // The parent handler runs first, then the fragment's refresh state is
                        // ended.
                        super.accept(e)
                        fragment.finishComplete()
                    }
                }))
    }
}
