/*
 * Security settings home screen. It has three rows: one opens CertificateActivity with
 * updateCertificate set to true, one opens FindPasswordActivity, and one opens CheckPwdActivity
 * with sourceType 2. It also logs how long the ACCESS_SAFETY business took when a startTime extra
 * is present. Back always reports an ACCESS_SAFETY cancel to the wallet callback.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.color_bg_result
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.LogUtil

/**
 * 安全设置主页
 *
 */
class SettingActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_webox_setting)
        findViewById<RelativeLayout>(R.id.rl_certificate).setOnClickListener {
            startActivity(
                Intent(applicationContext, CertificateActivity::class.java).putExtra(
                    "updateCertificate", true
                )
            )
        }
        findViewById<RelativeLayout>(R.id.rl_find).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    FindPasswordActivity::class.java
                )
            )
        }
        findViewById<RelativeLayout>(R.id.rl_update).setOnClickListener {
            startActivity(
                Intent(applicationContext, CheckPwdActivity::class.java).putExtra(
                    "sourceType",
                    2
                )
            )
        }
        // A missing or zero startTime skips the log. Otherwise the elapsed value is the current
        // time minus startTime, in the units of currentTimeMillis, so a start of 1000 logged at
        // 4500 gives 3500.
        if (intent.getLongExtra("startTime", 0) != 0L) {
            // The label takes the code of the AuthTypeName entry that has the same name as
            // ACCESS_SAFETY.
            LogUtil.d("SDK"+AuthTypeName.valueOf(AuthType.ACCESS_SAFETY.name).code+"业务的总时间:" + (System.currentTimeMillis() - intent.getLongExtra("startTime", 0)))
        }
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(color_bg_result))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * The cancel is sent on every back press, with no check on intent extras, unlike the other
     * screens.
     */
    override fun onBackPressed() {
        WalletPay.getInstance().walletPayCallback.callback(
            AuthType.ACCESS_SAFETY.name, Status.CANCEL,"用户取消"
        )
        super.onBackPressed()
    }

}
