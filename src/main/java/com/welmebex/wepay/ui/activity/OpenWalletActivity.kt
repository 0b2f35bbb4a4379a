/*
 * Collects the holder's name, ID card number and profession into an OpenWalletModel as they are
 * typed, and hands the sure tap to that model.
 */
package com.welmebex.wepay.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.ui.viewModel.OpenWalletModel

/** 开通钱包: the holder's details (the phone number comes as extra "mobile"). */
class OpenWalletActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_open_wallet)
    }

    override fun initActionBar() = wepayToolbar("开通钱包")

    override fun fetchData() {
        val model = OpenWalletModel(this)
        findViewById<EditText>(R.id.name).typedInto(model.name)
        findViewById<EditText>(R.id.id_card_no).typedInto(model.idCardNo)
        findViewById<EditText>(R.id.profession).typedInto(model.profession)
        // The phone number is only displayed; nothing here copies it into the model.
        findViewById<TextView>(R.id.mobile).text = intent.getStringExtra("mobile")
        findViewById<TextView>(R.id.sure).setOnClickListener { model.sure(it) }
    }
}
