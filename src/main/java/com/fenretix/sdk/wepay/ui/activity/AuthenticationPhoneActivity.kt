/*
 * Runs the SMS verification step of a card flow in two modes, chosen by the boolean extra isAdd:
 * when true it submits and then confirms a new card binding, otherwise it sends a code to a known
 * phone number and checks it. The send button requests a code and the next button submits the code
 * held in msgCode. Both buttons build a WepayApi client, run the call on the io scheduler and
 * handle the reply on the main thread. Replies lead to SetPwdActivity, ResultActivity or an error
 * dialog. bindId, msgCode and isSend are shared between setContentView and the two click handlers,
 * so setContentView must run before either button is clicked.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ActivityAuthenticationPhoneBinding
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.SystemUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class AuthenticationPhoneActivity : BaseActivity() {

    /**
     * Assigned in setContentView; it is lateinit, so any access before that throws.
     */
    private lateinit var binding: ActivityAuthenticationPhoneBinding

    private var bindId: String = "" //银行卡绑定id

    override fun initActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Each click shows the loading dialog first, and every Consumer below hides it as its
        // first step, before choosing a branch.
        findViewById<Button>(R.id.send).setOnClickListener {
            showLoadingDialog()
            val wepayApi = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
            if (intent.getBooleanExtra("isAdd", false)) {
                wepayApi.bindCardSubmit(RequestBean.BindCardSubmit(
                        intent.getStringExtra("phoneNumber"),
                        intent.getStringExtra("bankName"),
                        "${System.currentTimeMillis()}",
                        SystemUtils.getAndroidId(applicationContext),
                        intent.getStringExtra("allowCredit")
                )).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            hideLoadingDialog()
                            // Both status and bindStatus must be SUCCESS. The same success and
                            // error branches are repeated in the next button's bindCardConfirm
                            // handler.
                            if ("SUCCESS" == it.status && "SUCCESS" == it.bindStatus) {
                                // In the forgot-password flow the next step is setting a password,
                                // and isAdd true is passed on to SetPwdActivity.
                                if (intent.getBooleanExtra("isForgetPassword", false)) {
                                    startActivity(Intent(applicationContext, SetPwdActivity::class.java)
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                            .putExtra("source", intent.getStringExtra("source"))
                                            .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                                            .putExtra("isAdd", true)
                                            .putExtra("isForgetPassword", intent.getBooleanExtra("isForgetPassword", false))
                                    )
                                    // The refresh event names BankCardActivity, so any subscriber
                                    // to ActivityRefreshEvent can react to the added card.
                                    EventBus.getDefault().post(ActivityRefreshEvent(BankCardActivity::class.java, true))
                                    finish()
                                } else {
                                    // The text is the bank name plus 信用卡 when cardType is
                                    // CREDIT_CARD, and 储蓄卡 for any other type. For example, a
                                    // debit reply gives 你已添加<bankName>储蓄卡.
                                    startActivity(Intent(applicationContext, ResultActivity::class.java)
                                            .putExtra("bindCardId", it.bindCardId)
                                            .putExtra("contentText", "你已添加${it.bankName}${if (it.cardType == CardType.CREDIT_CARD) "信用卡" else "储蓄卡"}")
                                            .putExtra("isBankCardActivity", intent.getBooleanExtra("isBankCardActivity", false))
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                    )
                                }
                            } else if ("SUCCESS" == it.status && "PROCESS" == it.bindStatus) {
                                // A new code is out: the countdown starts again and the screen
                                // stays for the code.
                                findViewById<Button>(R.id.send).isEnabled = false
                                handle.sendEmptyMessageDelayed(59, 1000)
                                // The bind id from this reply replaces the one taken from the
                                // intent extra, so the next button confirms the newest submission.
                                bindId = it.bindCardId
                                return@Consumer
                            } else {
                                // EJ0000518 counts as a pass only in the forgot-password flow,
                                // where it goes on to SetPwdActivity without isAdd. Elsewhere it
                                // falls through to the error dialog like any other code.
                                if (ErrorCode.EJ0000518.name == it.code && intent.getBooleanExtra("isForgetPassword", false)) {
                                    startActivity(Intent(applicationContext, SetPwdActivity::class.java)
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                            .putExtra("source", intent.getStringExtra("source"))
                                            .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                                            .putExtra("isForgetPassword", intent.getBooleanExtra("isForgetPassword", false))
                                    )
                                } else {
                                    // cause is shown when it is non-empty; otherwise the fixed
                                    // 未知异常 text is shown.
                                    val errMsg =
                                            if (!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                    Alert2ChooseDialog().showMessage(this, errMsg, "", "确定")
                                    // As in the next button, the screen stays open under the
                                    // dialog so that the code can be sent again.
                                    return@Consumer
                                }
                            }
                            // Reached only after a success or the EJ0000518 forgot-password case.
                            // The returns above keep the screen open in every other case.
                            finish()
                        }, FailedFlowable(this))
            } else {
                val bundle = intent.extras
                // The intent must carry extras, because bundle!! throws when there are none. Only
                // the phone number is sent here, and bindId is left untouched.
                wepayApi.sendBindCardPhoneSms(RequestBean.BindSendSms(bundle!!.getString("phoneNumber")))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            hideLoadingDialog()
                            // The SMS answer (a Captcha) has no authStatus: once the code is out
                            // the resend countdown starts, and the next button checks the code.
                            if ("SUCCESS" == it.status) {
                                // Uses the same pattern as setContentView and the PROCESS branch:
                                // the send button is disabled and message 59 is posted to handle
                                // after 1000 ms.
                                findViewById<Button>(R.id.send).isEnabled = false
                                handle.sendEmptyMessageDelayed(59, 1000)
                                // isSend true records that a code is out; the layout sees it
                                // through binding.isSend.
                                isSend.set(true)
                            } else {
                                // On failure the send button stays enabled, so another code can be
                                // requested.
                                val errMsg = if (!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                Alert2ChooseDialog().showMessage(this, errMsg, "", "确定")
                            }
                        }, FailedFlowable(this))
            }
        }
        findViewById<Button>(R.id.next).setOnClickListener {
            val wepayApi = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
            showLoadingDialog()
            // isSend is cleared before the reply arrives. Nothing in this handler sets it back,
            // even when an error dialog keeps the screen open.
            isSend.set(false)
            if (intent.getBooleanExtra("isAdd", false)) {
                // msgCode starts as an empty string, so an untouched field sends an empty code
                // instead of throwing. bindId is whichever id setContentView or the last PROCESS
                // reply stored.
                wepayApi.bindCardConfirm(RequestBean.BindCardConfirm(
                        bindId, msgCode.get()!!))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            hideLoadingDialog()
                            if ("SUCCESS" == it.status && "SUCCESS" == it.bindStatus) {
                                if (intent.getBooleanExtra("isForgetPassword", false)) {
                                    startActivity(Intent(applicationContext, SetPwdActivity::class.java)
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                            .putExtra("source", intent.getStringExtra("source"))
                                            .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                                            .putExtra("isAdd", true)
                                            .putExtra("isForgetPassword", intent.getBooleanExtra("isForgetPassword", false))
                                    )
                                    EventBus.getDefault().post(ActivityRefreshEvent(BankCardActivity::class.java, true))
                                    finish()
                                } else {
                                    startActivity(Intent(applicationContext, ResultActivity::class.java)
                                            .putExtra("bindCardId", it.bindCardId)
                                            .putExtra("contentText", "你已添加${it.bankName}${if (it.cardType == CardType.CREDIT_CARD) "信用卡" else "储蓄卡"}")
                                            .putExtra("isBankCardActivity", intent.getBooleanExtra("isBankCardActivity", false))
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                    )
                                }
                            } else {
                                // Same EJ0000518 rule as in the send handler: it is a pass only
                                // when isForgetPassword is set.
                                if (ErrorCode.EJ0000518.name == it.code && intent.getBooleanExtra("isForgetPassword", false)) {
                                    startActivity(Intent(applicationContext, SetPwdActivity::class.java)
                                            .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                            .putExtra("source", intent.getStringExtra("source"))
                                            .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                                            .putExtra("isForgetPassword", intent.getBooleanExtra("isForgetPassword", false))
                                    )
                                } else {
                                    val errMsg =
                                            if (!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                    Alert2ChooseDialog().showMessage(this, errMsg, "", "确定")
                                    return@Consumer
                                }
                            }
                            finish()
                        }, FailedFlowable(this))
            } else {
                val bundle = intent.extras
                // In this mode bindId is never assigned, so its empty initial value is sent
                // alongside the phone number and code.
                wepayApi.authBindCardPhoneSms(RequestBean.BindCardPhoneSms(
                        bundle!!.getString("phoneNumber"),
                        bindId, msgCode.get()!!))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            hideLoadingDialog()
                            // Success needs both status and authStatus to be SUCCESS.
                            // SetPwdActivity then gets the flow extras but not isAdd.
                            if ("SUCCESS" == it.status && "SUCCESS" == it.authStatus) {
                                startActivity(Intent(applicationContext, SetPwdActivity::class.java)
                                        .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                                        .putExtra("businessCode", intent.getStringExtra("businessCode"))
                                        .putExtra("source", intent.getStringExtra("source"))
                                        .putExtra("isForgetPassword", intent.getBooleanExtra("isForgetPassword", false)))
                                finish()
                            } else {
                                // On failure the screen stays open, with isSend already false from
                                // the click.
                                val errMsg = if (!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                Alert2ChooseDialog().showMessage(this, errMsg, "", "确定")
                            }
                        }, FailedFlowable(this))
            }
        }
    }

    /**
     * Inflates the layout through data binding and sets the starting button and flag state for the
     * chosen mode.
     */
    override fun setContentView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_authentication_phone)
        // The button colour is read from Constants.buttonColor at runtime, so a value that
        // Color.parseColor cannot parse throws here before any view state below is set.
        findViewById<Button>(R.id.next).setBackgroundColor(Color.parseColor(Constants.buttonColor))
        // The shared ObservableFields are initialised during construction, before this runs, so
        // the layout receives live objects rather than nulls.
        binding.msgCode = msgCode
        binding.isSend = isSend
        val mobile = intent.getStringExtra("phoneNumber")
        // The number is masked as its first three characters, four stars and its last four, so
        // 13812345678 shows as 138****5678. A missing number, or one of four characters or fewer,
        // leaves the text view as laid out.
        if (!TextUtils.isEmpty(mobile) && mobile!!.length > 4) {
            findViewById<TextView>(R.id.mobile).text = "接收验证码:${mobile.substring(0, 3)}****${mobile.substring(mobile.length - 4, mobile.length)}"
        }
        // In add mode the screen opens as if a code were already out: send is disabled, message 59
        // is posted, isSend is true, and bindId comes from the bindCardId extra, or is empty when
        // that extra is absent.
        if (intent.getBooleanExtra("isAdd", false)) {
            findViewById<Button>(R.id.send).isEnabled = false
            handle.sendEmptyMessageDelayed(59, 1000)
            isSend.set(true)
            bindId = intent.getStringExtra("bindCardId") ?: ""
        } else {
            // Otherwise no code has been requested yet, so the send button starts enabled and
            // isSend false.
            isSend.set(false)
            findViewById<Button>(R.id.send).isEnabled = true
        }
    }

    /**
     * Bound to the layout as msgCode; the next handler reads it with !! as the code to submit.
     */
    val msgCode = ObservableField<String>("")
    /**
     * Set true after a code is sent and false on each next click; the layout reads it through
     * binding.isSend.
     */
    val isSend = ObservableField<Boolean>(false)

    /**
     * Receives the delayed message 59 that is posted each time the send button is disabled.
     */
    val handle = AuthenticationPhoneHandle(this)
}
