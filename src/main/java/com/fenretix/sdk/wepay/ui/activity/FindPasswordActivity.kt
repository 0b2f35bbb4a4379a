/*
 * Shows the find-password form, binding an ObservableField for the ID number into the layout and
 * handing verify taps to VerifyClickListener with this activity. It closes itself when a refresh
 * event addressed to this class asks it to finish.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.ThemeColors

import android.graphics.Color
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ActivityFindPasswordBinding
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent

class FindPasswordActivity : BaseActivity() {

    val idNum = ObservableField<String>()

    /**
     * Events aimed at other activity classes, or events without isFinish, are ignored.
     */
    override fun onEvent(event: ActivityRefreshEvent) {
        if (FindPasswordActivity::class.java == event.activity) {
            if (event.isFinish) {
                finish()
            }
        }
    }

    override fun setContentView() {
        val binding: ActivityFindPasswordBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_find_password
        )
        // Passing the field instance itself lets the layout and this activity share one value
        // holder.
        binding.idNum = idNum

        findViewById<Button>(R.id.verify).setBackgroundColor(Color.parseColor(ThemeColors.verifyButtonColor))
        findViewById<Button>(R.id.verify).setOnClickListener(VerifyClickListener(this))
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(ThemeColors.toolbarColor))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

}
