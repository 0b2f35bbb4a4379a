/*
 * Lets the user install or update a digital certificate. Its button sends an SMS authentication
 * request, and a successful reply hands over to AuthenticationActivity and closes this screen. The
 * updateCertificate extra switches the button text, status label, image and toolbar title to
 * update mode, and also suppresses the cancel callback on back. The businessCode and
 * currentBusinessCode extras pass through unchanged to the next screen.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CertificateActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_certificate)
        // Color.parseColor throws IllegalArgumentException if Constants.buttonColor is not a
        // colour string it can parse.
        findViewById<Button>(R.id.authentication).setBackgroundColor(Color.parseColor(Constants.buttonColor))
        // Update mode applies only when the extra is present and true; otherwise the layout's own
        // texts stay and only the image changes.
        if (intent.getBooleanExtra("updateCertificate", false)) {
            findViewById<Button>(R.id.authentication).text = "更新证书"
            findViewById<TextView>(R.id.installed).text = "当前设备已安装"
            findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.anquan)

        } else {
            findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.anquan2)

        }
        findViewById<Button>(R.id.authentication).setOnClickListener {
            authSms()
        }
    }

    /**
     * The loading dialog stays up on success because the activity finishes; only the non-success
     * branch hides it here, and failures are handed to FailedFlowable.
     */
    private fun authSms() {
        val api = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
        showLoadingDialog()
        api.authSms(RequestBean.IsEncryption(false)).subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer<Beans.AuthSmsResult> {
                    // Only a "SUCCESS" status moves on to authentication. Any other status shows
                    // the server's cause and leaves the screen for another try.
                    if ("SUCCESS" == it.status) {
                        // These description fields from the response are stored in Constants before
                        // the next activity is started.
                        Constants.nameDesc = it.nameDesc
                        Constants.idCardNoDesc = it.idCardNoDesc
                        Constants.mobileDesc = it.mobileDesc
                        // The runnable is posted on the image view to run about 2 milliseconds
                        // later, so it runs after the next screen has been started and finish has
                        // been called.
                        findViewById<ImageView>(R.id.iv).postDelayed(AuthSmsDelayedRunnable(this), 2);
                        // isCer marks the authentication as coming from the certificate flow, and
                        // kaptchaId is taken from the SMS response.
                        startActivity(Intent(applicationContext, AuthenticationActivity::class.java)
                                .putExtra("businessCode", intent.getStringExtra("businessCode")).
                                putExtra("isCer", true).putExtra("kaptchaId", it.kaptchaId)
                                .putExtra("currentBusinessCode", intent.getStringExtra("currentBusinessCode")))
                        finish()
                    } else {
                        hideLoadingDialog()
                        Alert2ChooseDialog().showMessage(this, it.cause, "", "确定")
                    }
                }, FailedFlowable(this))
    }

    /**
     * The toolbar title is overridden only in update mode.
     */
    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        if (intent.getBooleanExtra("updateCertificate", false)) {
            findViewById<Toolbar>(R.id.toolbar).title = "数字证书"
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true);
    }

    override fun onBackPressed() {
        // A cancel is reported only when a non-empty businessCode was passed in outside update mode.
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))&&!intent.getBooleanExtra("updateCertificate", false)) {
            WalletPay.getInstance().walletPayCallback.callback(intent.getStringExtra("businessCode"), Status.CANCEL, "用户取消")
        }
        super.onBackPressed()
    }
}
