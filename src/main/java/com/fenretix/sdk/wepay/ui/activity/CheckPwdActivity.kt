/*
 * Password-check screen whose behaviour lives in CheckPwdViewModel, attached through data binding.
 * setContentView marks the window FLAG_SECURE, which blocks screenshots and display on non-secure
 * screens. It then creates the binding that fetchData fills, so fetchData must run after
 * setContentView. The sourceType extra only chooses the toolbar title here.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import android.graphics.Color
import android.text.TextUtils
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ActivityCheckPwdBinding
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.viewModel.CheckPwdViewModel

class CheckPwdActivity : BaseActivity() {
    var binding: ActivityCheckPwdBinding? = null
    override fun setContentView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_check_pwd)
    }

    override fun fetchData() {
        binding!!.data = CheckPwdViewModel(this)
    }

    override fun initActionBar() {
        var toolbarTitle = ""
        // extras!! throws if the activity is started with no extras. Values 1 and 3 leave the
        // title blank, while 2 and any other value, including a missing key read as 0, show the
        // identity-authentication title.
        when (intent.extras!!.getInt("sourceType")) {
            1 -> {
            }
            2 -> {
                toolbarTitle = "身份认证"
            }
            3 -> {
            }
            else -> {
                toolbarTitle = "身份认证"
            }
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        findViewById<Toolbar>(R.id.toolbar).title = toolbarTitle
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        // BankCardActivity and CardConfirmClickListener start this screen without a businessCode,
        // so a back press from those flows reports nothing.
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))) {
            WalletPay.getInstance().walletPayCallback.callback(intent.getStringExtra("businessCode"), Status.CANCEL, "用户取消")
        }
        super.onBackPressed()
    }
}
