/*
 * View-model for an identity-verification screen that sends an SMS code, counts down before the
 * code can be re-sent, and submits the ID number and code. The boolean intent extra "isCer"
 * selects one of two flows. When it is false, sendCaptcha and authUser verify the user, then
 * either open a liveness activity or pass the result to WalletPay. When it is true, authSms sends
 * the code and generateCert downloads a PKCS12 certificate, saves it, and stores its private key
 * in Constants. The kaptchaId field links the send step to the submit step, and handle drives the
 * countdown on the send button.
 */
package com.fenretix.sdk.wepay.ui.viewModel

import a.a.a.a.b.Constants
import a.a.a.a.a.b.Base64Util
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.fenretix.crypt.core.java.utils.Base64
import com.fenretix.crypt.core.java.utils.Md5Util
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.FileUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.welmebex.wepay.utlis.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.FileInputStream
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Enumeration

/**
 * Holds the owning activity and reads its intent extras and binding throughout; the
 * ObservableFields are the data-binding inputs for the form.
 */
class AuthenticationModel(val mActivity: AuthenticationActivity) {

    /**
     * Starts from the intent and is replaced by each successful send response; authUser and
     * generateCert both include it in the request.
     */
    private var kaptchaId: String? = mActivity.intent.getStringExtra("kaptchaId")

    val name = ObservableField(Constants.nameDesc)
    val idNum = ObservableField("")
    val phone = ObservableField("")
    val msgCode = ObservableField("")
    /**
     * Set to true whenever a code goes out and cleared at the start of sure.
     */
    val isSend = ObservableField(false)

    /**
     * For a screen opened after a code was already sent: the button shows "60s" immediately, and
     * the first handler message arrives one second later carrying 59.
     */
    fun initSend() {
        mActivity.binding!!.send.text = "60s"
        mActivity.binding!!.send.isEnabled = false
        kaptchaId = mActivity.intent.getStringExtra("kaptchaId")
        // The message's what value is the number of seconds to display, so 59 here continues the
        // count from "60s".
        handle.sendEmptyMessageDelayed(59, 1000)
        isSend.set(true)
    }

    fun send(view: View) {
        mActivity.showLoadingDialog()
        RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
            .let {
                // Only the non-certificate flow goes through sendCaptcha; the certificate flow
                // uses authSms.
                if (!mActivity.intent.getBooleanExtra("isCer", false)) {
                    it.sendCaptcha(RequestBean.SendSms(Constants.walletId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            isSend.set(true)
                            mActivity.hideLoadingDialog()
                            mActivity.binding!!.send.text = "60s"
                            mActivity.binding!!.send.isEnabled = false
                            kaptchaId = it.kaptchaId
                            handle.sendEmptyMessageDelayed(59, 1000)
                        }, FailedFlowable(mActivity))
                } else {
                    // The countdown starts only when status is "SUCCESS"; any other status just
                    // hides the loading dialog and leaves the button enabled.
                    it.authSms(RequestBean.IsEncryption(false))
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(Consumer {
                            mActivity.hideLoadingDialog()
                            if ("SUCCESS" == it.status) {
                                isSend.set(true)
                                mActivity.hideLoadingDialog()
                                mActivity.binding!!.send.text = "60s"
                                mActivity.binding!!.send.isEnabled = false
                                kaptchaId = it.kaptchaId
                                handle.sendEmptyMessageDelayed(59, 1000)
                            }
                        }, FailedFlowable(mActivity))
                }
            }

    }

    /**
     * Submits the form through either authUser (plain flow) or generateCert (certificate flow),
     * depending on "isCer".
     */
    fun sure(view: View) {
        // A kaptchaId is required only in the non-certificate flow; in the certificate flow, an
        // empty kaptchaId is passed on unchanged to generateCert.
        if (!mActivity.intent.getBooleanExtra("isCer", false) && TextUtils.isEmpty(kaptchaId)) {
            ToastUtil.showToast(mActivity.applicationContext, "请先获取验证码")
            return
        }
        mActivity.showLoadingDialog()
        RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
            .let {
                // isSend is cleared before the request, so it stays false even if verification
                // fails.
                isSend.set(false)
                if (!mActivity.intent.getBooleanExtra("isCer", false)) {
                    it.authUser(
                        RequestBean.AuthenticationModel(
                            idNum.get()!!,
                            msgCode.get(),
                            kaptchaId
                        )
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // Both the verification result and the request status must be
                            // "SUCCESS"; otherwise the server's cause, or a fallback text, is
                            // shown in a dialog.
                            if ("SUCCESS" == it.authStatus && "SUCCESS" == it.status) {
                                if (mActivity.intent.getBooleanExtra("isLiveDetect", false)) {
                                    mActivity.hideLoadingDialog()
                                    mActivity.startActivity(
                                        Intent(
                                            mActivity.applicationContext,
                                            if (Constants.biopsy == 0) FaceActivity::class.java else HtcjActivity::class.java
                                        )
                                            .putExtra(
                                                "toolBarTitle",
                                                "活体检测"
                                            )
                                            .putExtra(
                                                "currentBusinessCode",
                                                mActivity.intent.getStringExtra("currentBusinessCode")
                                            )
                                            .putExtra(
                                                "businessCode",
                                                mActivity.intent.getStringExtra("businessCode")
                                            )
                                            .putExtra(
                                                "isPassword",
                                                mActivity.intent.getBooleanExtra(
                                                    "isPassword",
                                                    false
                                                )
                                            )
                                    )
                                } else {
                                    // Missing business-code extras become empty strings. The
                                    // second argument is false only when currentBusinessCode
                                    // equals the FIRSTSET_PASSWORD name, e.g. "FIRSTSET_PASSWORD"
                                    // gives false and "" gives true.
                                    WalletPay.getInstance().let { walletPay ->
                                        val currentBusinessCode =
                                            mActivity.intent.getStringExtra("currentBusinessCode") ?: ""
                                        LogUtil.d("currentBusinessCode:$currentBusinessCode")
                                        val businessCode =
                                            mActivity.intent.getStringExtra("businessCode") ?: ""
                                        LogUtil.d("businessCode:$businessCode")

                                        walletPay.passHandle(
                                            currentBusinessCode,
                                            if (AuthType.FIRSTSET_PASSWORD.name == currentBusinessCode) {
                                                mActivity.hideLoadingDialog()
                                                false
                                            } else {
                                                mActivity.hideLoadingDialog()
                                                true
                                            },
                                            businessCode
                                        )
                                    }
                                }
                                // Reached on both success branches, so the screen closes after
                                // either starting liveness detection or handing off to WalletPay.
                                mActivity.finish()
                            } else {
                                mActivity.hideLoadingDialog()
                                val msg = if (!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                Alert2ChooseDialog().showMessage(mActivity, msg, "", "确定")
                            }
                        }, FailedFlowable(mActivity))
                } else {
                    // The certificate flow skips authUser; generateCert shows its own loading
                    // dialog and sends the same ID number, code and kaptchaId.
                    generateCert()
                }
            }

    }

    /**
     * Counts down once per second: each message with what > 0 shows that many seconds and re-posts
     * what - 1. At 0, the button's text is reset, it turns blue, and it is enabled again. Starting
     * from 59, the button is re-enabled 60 seconds after the first post.
     */
    @SuppressLint("SetTextI18n")
    val handle = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what > 0) {
                mActivity.binding!!.send.text = "${msg.what}s"
                sendEmptyMessageDelayed(msg.what - 1, 1000)
            } else {
                mActivity.binding!!.send.text = mActivity.getString(R.string.send_kaptcha_again)
                mActivity.binding!!.send.setTextColor(Color.parseColor("#1494fc"))
                mActivity.binding!!.send.isEnabled = true
            }
        }
    }

    /**
     * Requests a certificate bound to the device's Android ID, writes the returned file, and loads
     * its private key before telling the user it was installed.
     */
    private fun generateCert() {
        mActivity.showLoadingDialog()
        RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
            .let {
                it.generateCert(
                    RequestBean.GenerateCert(
                        SystemUtils.getAndroidId(mActivity.applicationContext),
                        idNum.get()!!,
                        msgCode.get(),
                        kaptchaId
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The file must be written before getPrivateKey runs, because
                        // getPrivateKey reads it back from the same Constants.certificatePath.
                        FileUtils.saveFile(Constants.certificatePath, Base64Util.decode(it.pfx))
                        Constants.privateKey = getPrivateKey(Constants.certificatePath)
                        val walletPay = WalletPay.getInstance()
                        val dialog = Alert2ChooseDialog()

                        // The success dialog appears two seconds later through the iv view; the
                        // loading dialog stays up until then.
                        mActivity.binding?.iv?.postDelayed({
                            mActivity.hideLoadingDialog()
                            dialog.showMessage(
                                mActivity,
                                "数字证书安装成功",
                                "",
                                "确定"
                            )
                        }, 2000)
                        // The listener is attached right away, before the delayed show. On
                        // confirm, the token is validated only when a businessCode extra is
                        // present, and the screen closes in either case.
                        dialog.setOnConfirmClickListener(object :
                            Alert2ChooseDialog.OnConfirmClickListener {
                            override fun confirm(value: String?) {
                                if (!TextUtils.isEmpty(mActivity.intent.getStringExtra("businessCode")))
                                    walletPay.validateToken(
                                        Constants.merchantId,
                                        Constants.walletId,
                                        Constants.token,
                                        mActivity.intent.getStringExtra("businessCode")
                                    )
                                mActivity.finish()
                            }
                        })
                    }, FailedFlowable(mActivity))
            }
    }


    /**
     * Returns the key's encoded bytes as Base64 text.
     */
    private fun getKeyString(key: Key): String {
        val bKey = Base64.encodeBase64(key.encoded)
        return String(bKey)
    }

    /**
     * Opens the saved PKCS12 store with a password made from the MD5 of a fixed prefix plus this
     * device's Android ID. That is the same ID sent in generateCert, so the file only opens with
     * that device's ID. A failed load throws to the caller.
     */
    @Throws(Exception::class)
    fun getPrivateKey(filePath: String): String {
        val inputStream = FileInputStream(filePath)
        val ks: KeyStore = KeyStore.getInstance("PKCS12")
        var privateKeyStr: String
        val password = Md5Util.getMD5("samplepay-sdk-wallet_${SystemUtils.getAndroidId(
            mActivity.applicationContext)}").toCharArray()

        ks.load(inputStream, password)
        inputStream.close()

        // Only the first alias is used; any further entries in the store are ignored.
        val enumas: Enumeration<String> = ks.aliases()
        var key_Alias = ""
        if (enumas.hasMoreElements()) // we are readin just one certificate.
        {
            key_Alias = enumas.nextElement() as String
        }
        LogUtil.d(key_Alias)
        // The key is read with the same password as the store, then cast to PrivateKey and
        // returned in its Base64 form.
        val prikey: Key = ks.getKey(key_Alias, password)
        privateKeyStr = getKeyString(prikey as PrivateKey)
        return privateKeyStr
    }
}
