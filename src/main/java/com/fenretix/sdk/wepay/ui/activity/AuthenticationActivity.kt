/*
 * Identity check screen. The layout is bound to an AuthenticationModel, and the ID-number hint and
 * the code-recipient label are filled from Constants.nameDesc and Constants.mobileDesc. The
 * toolbar title is chosen by matching the currentBusinessCode extra against AuthType names. A true
 * isCer extra makes fetchData call the model's initSend right away. Going back reports a cancel to
 * the WalletPay callback unless the screen was opened with an updateCertificate extra.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ActivityAuthenticationBinding
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.viewModel.AuthenticationModel

class AuthenticationActivity : BaseActivity() {


    /**
     * Assigned in setContentView; fetchData and any other access before that throw
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityAuthenticationBinding

    override fun setContentView() {
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_authentication)
        findViewById<Button>(R.id.install).setBackgroundColor(Color.parseColor(Constants.buttonColor))
        val ed_id_num = findViewById<EditText>(R.id.ed_id_num)
        // The hint embeds nameDesc as given; if nameDesc is null, string concatenation inserts the
        // text "null".
        ed_id_num.hint = "请输入" + Constants.nameDesc + "的身份证号"
        val mobile = findViewById<TextView>(R.id.mobile)
        mobile.text = "接收验证码:" + Constants.mobileDesc
    }

    override fun fetchData() {
        binding.setData(AuthenticationModel(this))
        // isCer defaults to false, so initSend runs only when the caller explicitly passed true.
        if (intent.getBooleanExtra("isCer", false)) {
            binding.getData()?.initSend()
        }
    }

    override fun initActionBar() {
        // Stays as the fallback when currentBusinessCode is missing or matches none of the eight
        // AuthType names; the comparison is against enum name strings, so "RECHARGE" gives 充值
        // while "recharge" keeps 身份验证.
        var title = "身份验证"
        if (intent.getStringExtra("currentBusinessCode") == AuthType.VERIFY_CERT.name) {
            title = "安装数字证书"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.FIRSTSET_PASSWORD.name
        ) {
            title = "设置新支付密码"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.ACCESS_SAFETY.name
        ) {
            title = "安全设置"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.ACCESS_CARDlIST.name
        ) {
            title = "我的银行卡"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.RECHARGE.name
        ) {
            title = "充值"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.TRANSFER.name
        ) {
            title = "转账"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.WITHHOLDING.name
        ) {
            title = "提现"
        } else if (intent.getStringExtra("currentBusinessCode")
            == AuthType.REDPACKET.name
        ) {
            title = "发红包"
        }

        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onBackPressed() {
        // The cancel is sent only when businessCode is non-empty and updateCertificate is empty or
        // absent, so a certificate-update flow closes without a callback.
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode")) && TextUtils.isEmpty(
                intent.getStringExtra(
                    "updateCertificate"
                )
            )
        ) {
            WalletPay.getInstance().walletPayCallback
                .callback(
                    intent.getStringExtra("businessCode")!!,
                    Status.CANCEL,
                    "用户取消"
                )
        }
        super.onBackPressed()
    }

}
