/*
 * Screen for adding a bank card. The layout is bound to an AddBankCardModel, and an image button
 * acting as a checkbox toggles a local check flag that is pushed into the binding. Setup runs
 * through the BaseActivity hooks setContentView, initActionBar and fetchData. binding is created
 * only in setContentView, so the null-safe binding calls in fetchData do nothing if that has not
 * run. Going back may report a cancel to the WalletPay callback before the screen closes.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ActivityAddBankBinding
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.viewModel.AddBankCardModel

class AddBankCardActivity : BaseActivity() {
    var binding: ActivityAddBankBinding? = null

    var check = false

    /**
     * Closes this screen only when the event targets this class, FindPasswordActivity or
     * BankCardActivity and isFinish is true; every other event is ignored.
     */
    override fun onEvent(event: ActivityRefreshEvent) {
        if (event.activity == FindPasswordActivity::class.java || event.activity == AddBankCardActivity::class.java || event.activity == BankCardActivity::class.java) {
            if (event.isFinish) {
                finish()
            }
        }
    }

    override fun fetchData() {
        binding?.setData(AddBankCardModel(this))
        binding?.setCheck(check)
        // Each tap flips check, swaps the icon to match, and sends the new value to the binding so
        // that layout expressions reading check update.
        findViewById<ImageButton>(R.id.iv_check).setOnClickListener {
            if (check) {
                check = false
                findViewById<ImageButton>(R.id.iv_check).setBackgroundResource(R.mipmap.ic_uncheck)
            } else {
                check = true
                findViewById<ImageButton>(R.id.iv_check).setBackgroundResource(R.mipmap.ic_check)
            }
            binding?.setCheck(check)
        }
    }

    override fun setContentView() {
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_add_bank)
        // Color.parseColor throws if Constants.buttonColor is not a colour string it accepts.
        findViewById<Button>(R.id.add).setBackgroundColor(Color.parseColor(Constants.buttonColor))
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        findViewById<Toolbar>(R.id.toolbar)
            .setTitle(intent.extras!!.getString("toolBarTitle"))
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        // 设置返回键是否显示，参数为boolean
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        // Reports Status.CANCEL only when businessCode is non-empty and isAuth is false or absent;
        // for example, businessCode set with isAuth=true closes the screen without a callback.
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode")) && !intent.getBooleanExtra(
                "isAuth",
                false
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
