package com.fenretix.sdk.wepay.ui.viewModel

import android.text.TextUtils
import android.view.View

import androidx.databinding.ObservableField

import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * Behind the password check. [type] is the `sourceType` extra: 1 add a card, 2 change the
 * password, 3 unbind the card named by the `bindCardId` extra.
 */
class CheckPwdViewModel(val mActivity: CheckPwdActivity) {
    /**
     * A missing extra gives 0, which matches none of the three sources.
     */
    val type: Int = mActivity.intent.getIntExtra("sourceType", 0)
    val password = ObservableField("")

    /** The sixth digit was typed: the boxes are emptied for a next try and the password is checked. */
    fun onPasswordComplete(view: View, pwd: String) {
        // Emptied before the check starts; pwd already holds the digits.
        password.set("")
        PasswordCompleteTask(this, pwd).run()
    }

    /** Unbinds the card, then asks the card list to reload and closes. */
    fun unbind() {
        RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
            .unbind(hashMapOf("bindCardId" to (mActivity.intent.getStringExtra("bindCardId") ?: "")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Hidden on every answer here; FailedFlowable hides it when the request fails.
                mActivity.hideLoadingDialog()
                if ("SUCCESS" == it.status) {
                    // isFinish true: the card list closes rather than reloads.
                    EventBus.getDefault().post(ActivityRefreshEvent(BankCardActivity::class.java, true))
                    mActivity.finish()
                } else {
                    // An empty left label makes this a message with only a confirm button.
                    Alert2ChooseDialog().showMessage(mActivity, if (TextUtils.isEmpty(it.cause)) "未知异常" else it.cause, "", "确定")
                }
            }, FailedFlowable(mActivity))
    }
}
