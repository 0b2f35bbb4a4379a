/*
 * Submits a new-wallet request from a form and, when the server returns a wallet id, hands the
 * result back to the caller and closes the screen. The press handler checks the name and fills a
 * reused map on the main thread. It then adds the device IP on an io thread and calls the create
 * endpoint, and results arrive on the main thread. isSubmit and the activity's loading dialog are
 * set on entry and cleared when a response arrives. A returned wallet id is stored in
 * Constants.walletId, which RechargeModel passes to the payment SDK.
 */
package com.welmebex.wepay.ui.viewModel

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.alibaba.fastjson.JSON
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.bean.EventOpenWalletMsg
import com.welmebex.wepay.net.bean.ResponseBean
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import com.welmebex.wepay.ui.activity.OpenWalletActivity
import com.welmebex.wepay.utlis.NetUtils
import com.welmebex.wepay.utlis.ToastUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class OpenWalletModel (private val mActivity: OpenWalletActivity) {

    val name = ObservableField("")
    val idCardNo = ObservableField("")
    val mobile = ObservableField("")
    val nickName = ObservableField("")
    val profession = ObservableField("")

    /**
     * This is a field, so it lives across presses: each press overwrites the same keys, including
     * "ip", instead of starting from an empty map.
     */
    private val map = HashMap<String, String>()

    val isSubmit = ObservableField(false)

    fun sure(view: View) {
        // Blank-only input counts as empty: "  " trims to "" and is rejected before isSubmit or
        // the dialog change.
        if(TextUtils.isEmpty("${name.get()}".trim())){
            ToastUtil.showToast(mActivity.applicationContext,"用户姓名不能为空")
            return
        }

        isSubmit.set(true)
        mActivity.showLoadingDialog()

        // Values are read once, at the press.
        map["idCardType"] = "IDCARD"
        map["name"] = "${name.get()}".trim()
        map["idCardNo"] = "${idCardNo.get()}"
        map["mac"] = NetUtils.getMacAddress (mActivity.applicationContext)
        // This comes from the launching intent's "mobile" extra, not from the mobile field, and
        // falls back to an empty string when the extra is absent.
        map["mobile"] = mActivity.intent.getStringExtra("mobile") ?: ""
        map["profession"] = "${profession.get()}"

        val api = RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)

        // The IP is resolved on the io thread once the main thread has filled map, just before
        // the request is built; the press returns at once.
        Flowable.fromCallable {
            val netIp = NetUtils.getNetIp()

            map["ip"] = netIp
            map
        }.flatMap { api.walletCreate(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Consumer<ResponseData<ResponseBean.WalletCreate>>{
                override fun accept(data: ResponseData<ResponseBean.WalletCreate>) {
                    isSubmit.set(false)
                    mActivity.hideLoadingDialog()

                    // With null data or an empty walletId, the dialog is still hidden and isSubmit
                    // reset, but nothing is posted and the screen stays open.
                    if(data.data != null){
                        if(!TextUtils.isEmpty(data.data?.walletId)) {
                            Constants.walletId = data.data?.walletId ?: ""
                            // The same intent is broadcast and set as the activity result, so both
                            // receivers get the response as JSON under "data", plus any
                            // "sourceData" the caller passed in.
                            val intent = Intent("ACTION_OPEN_WALLET")

                            val msg = EventOpenWalletMsg()
                            msg.walletId = data.data?.walletId

                            intent.putExtra("data", JSON.toJSONString(data.data))
                            if(!TextUtils.isEmpty(mActivity.intent.getStringExtra("sourceData"))) {
                                intent.putExtra(
                                    "sourceData",
                                    mActivity.intent.getStringExtra("sourceData"))

                                msg.data = mActivity.intent.getStringExtra("sourceData")
                            }

                            EventBus.getDefault().post(msg)

                            mActivity.sendBroadcast(intent)
                            mActivity.setResult(RESULT_OK, intent)
                            mActivity.finish()
                        }
                    }
                }
            },object : FailedFlowable(mActivity){
                override fun accept(e: Throwable) {
                    // isSubmit is reset only after the shared failure handling has run.
                    super.accept(e)
                    isSubmit.set(false)
                }
            })
    }
}
