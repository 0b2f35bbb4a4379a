/*
 * View model behind the add-bank-card screen. It holds the data-bound form fields and opens the
 * user agreement and privacy policy pages in H5Activity. In sure() it checks the phone number and
 * submits a bind-card request on an IO thread. The result is handled on the main thread: the user
 * either moves on to AuthenticationPhoneActivity or sees an error dialog. Several extras from the
 * hosting activity's intent are read here and passed on unchanged to the next screen.
 */
package com.fenretix.sdk.wepay.ui.viewModel

import a.a.a.a.b.AppConstants

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.databinding.ObservableField

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.sdk.wepay.ui.activity.H5Activity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.welmebex.wepay.utlis.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Holds the activity so it can start other screens, read the intent that opened it, and show or
 * hide its loading dialog.
 */
class AddBankCardModel(val mActivity: AddBankCardActivity){
    val name = ObservableField(AppConstants.DEFAULT_NAME)
    val bankName1 = ObservableField("")
    val phone = ObservableField("")
    /**
     * Set to true as soon as sure() runs, then set back to false on every way out: bad phone
     * input, a result from the server, or an error.
     */
    val isClick = ObservableField(false)
    var lastTime: Long = 0

    fun look(view: View){//用户协议
        mActivity.startActivity(Intent(mActivity,H5Activity::class.java)
                .putExtra("toolBarTitle","安付通用户服务协议")
                .putExtra("url",AppConstants.USER_AGREEMENT_URL))
    }
    fun service(view: View){//隐私政策
        mActivity.startActivity(Intent(mActivity,H5Activity::class.java)
                .putExtra("toolBarTitle","安付通隐私政策")
                .putExtra("url",AppConstants.PRIVACY_POLICY_URL))
    }

    fun sure(view: View){
        isClick.set(true)
        // Only an 11-character number starting with "1" is accepted. For example, "13800000000" is
        // sent, while "23800000000" or a 10-digit number only shows the input-error toast.
        if(phone.get()!!.startsWith("1")&&phone.get()!!.length==11){
            mActivity.showLoadingDialog()
            // The boolean extra isBankCardActivity becomes the string "true" or "false". That
            // string goes into the request and is also passed to the next screen as allowCredit.
            val isCreditAllowed = mActivity.intent.getBooleanExtra("isBankCardActivity", false)
            var allowCredit = "false"
            if (isCreditAllowed){
                allowCredit = "true"
            }
            // The request carries the phone number, the bank name, the current time in
            // milliseconds as a string, the Android ID and allowCredit. Because of
            // observeOn(mainThread), both callbacks below can update dialogs and start activities.
            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
                    .bindCardSubmit(RequestBean.BindCardSubmit(phone.get()!!,bankName1.get()!!,"" + System.currentTimeMillis(), SystemUtils.getAndroidId(mActivity.applicationContext),allowCredit))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Beans.BindCard>{
                        isClick.set(false)
                        mActivity.hideLoadingDialog()
                        // The screen moves on only when status is SUCCESS and bindStatus is
                        // PROCESS. In that case the bindCardId from the response is passed along,
                        // together with isAdd=true, the bank name and allowCredit.
                        if("SUCCESS" == it.status && "PROCESS" == it.bindStatus){
                            mActivity.startActivity(Intent(mActivity.applicationContext, AuthenticationPhoneActivity::class.java)
                                    .putExtra("isBankCardActivity",mActivity.intent.getBooleanExtra("isBankCardActivity",false))
                                    .putExtra("businessCode",mActivity.intent.getStringExtra("businessCode"))
                                    .putExtra("isAuth",mActivity.intent.getBooleanExtra("isAuth",false))
                                    .putExtra("bindCardId",it.bindCardId)
                                    .putExtra("source",mActivity.intent.getStringExtra("source"))
                                    .putExtra("isForgetPassword",mActivity.intent.getBooleanExtra("isForgetPassword",false))
                                    .putExtra("isAdd",true)
                                    .putExtra("bankName",bankName1.get())
                                    .putExtra("allowCredit",allowCredit)
                                    .putExtra("phoneNumber",phone.get())
                            )
                        }else{
                            // This code changes the flow only when the intent has isForgetPassword
                            // set to true. Otherwise it shows the same error dialog as any other
                            // failure.
                            if("EJ0000518" == it.code) {
                                if (mActivity.intent.getBooleanExtra("isForgetPassword", false)) {
                                    // Unlike the success path, this passes isAdd=false and sends
                                    // no bankName or allowCredit.
                                    mActivity.startActivity(Intent(mActivity.applicationContext, AuthenticationPhoneActivity::class.java)
                                            .putExtra("isBankCardActivity", mActivity.intent.getBooleanExtra("isBankCardActivity", false))
                                            .putExtra("businessCode", mActivity.intent.getStringExtra("businessCode"))
                                            .putExtra("isAuth", mActivity.intent.getBooleanExtra("isAuth", false))
                                            .putExtra("bindCardId", it.bindCardId)
                                            .putExtra("source", mActivity.intent.getStringExtra("source"))
                                            .putExtra("isForgetPassword", mActivity.intent.getBooleanExtra("isForgetPassword", false))
                                            .putExtra("isAdd",false)
                                            .putExtra("phoneNumber",phone.get())
                                    )
                                }else{
                                    // TextUtils.isEmpty is true for both null and "", so either
                                    // case falls back to the generic message.
                                    val cause = if(TextUtils.isEmpty(it.cause)){
                                        "未知异常"
                                    }else{
                                        it.cause
                                    }
                                    // The dialog gets an empty first button label and "确定" as the
                                    // second.
                                    Alert2ChooseDialog()
                                            .showMessage(mActivity,cause,"","确定")
                                }
                            }else{
                                // Same fallback as above, used for any other code or status.
                                val cause = if(TextUtils.isEmpty(it.cause)){
                                    "未知异常"
                                }else{
                                    it.cause
                                }
                                Alert2ChooseDialog()
                                        .showMessage(mActivity,cause,"","确定")
                            }
                        }
                    }, object : FailedFlowable(mActivity) {
                        // The base FailedFlowable handling runs first, then the loading dialog is
                        // hidden and isClick is reset.
                        override fun accept(e: Throwable) {
                            super.accept(e)
                            mActivity.hideLoadingDialog()
                            isClick.set(false)
                        }
                    })
        }else{
            // No request is made here, so only the flag is reset before the toast is shown.
            isClick.set(false)
            ToastUtil.showToast(mActivity.applicationContext,mActivity.getString(R.string.fail_username_input))
        }

    }
}
