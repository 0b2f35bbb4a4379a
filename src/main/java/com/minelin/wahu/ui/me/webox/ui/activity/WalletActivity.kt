/*
 * Shows the wallet screen by binding the activity_wallet layout to a WalletModel that fetchData
 * creates and initialises, then asks that model for the balance each time the screen resumes.
 * Until fetchData has run, binding or its model is null and the safe calls in onResume do nothing.
 */
package com.minelin.wahu.ui.me.webox.ui.activity

import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.constant.Constants
import com.minelin.wahu.R
import com.minelin.wahu.databinding.ActivityWalletBinding
import com.minelin.wahu.ui.me.webox.viewmodel.WalletModel

class WalletActivity : BaseActivity() {

    var binding: ActivityWalletBinding? = null

    override fun setContentView() {
        binding = DataBindingUtil.setContentView<ActivityWalletBinding>(this, R.layout.activity_wallet)
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar).title = "我的钱包"
        // Color.parseColor throws IllegalArgumentException if Constants.toolBarColor is not a
        // color string it accepts.
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun fetchData() {
        // The model keeps this activity so it can start other screens and show or hide the loading
        // dialog.
        binding?.data = WalletModel(this)
        binding?.data?.init()
    }

    override fun onResume() {
        super.onResume()
        binding?.data?.walletQuery()
    }

}
