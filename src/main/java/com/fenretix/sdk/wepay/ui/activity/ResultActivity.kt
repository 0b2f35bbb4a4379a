/*
 * Shows the outcome of a password operation, using the "contentText" extra or 密码修改成功 when that
 * extra is empty. The finish button and the back key both go through back(). back() posts an
 * ActivityRefreshEvent on EventBus to the screen that the intent extras select, may ask WalletPay
 * to reload the card list, and then closes.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.color_bg_judge
import com.fenretix.sdk.wepay.constant.color_bg_result
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent

import org.greenrobot.eventbus.EventBus

/**
 * 密码操作结果页面
 *
 */
class ResultActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_result)
        findViewById<View>(R.id.finish).setBackgroundColor(Color.parseColor(color_bg_judge))
        val contentText = if (!TextUtils.isEmpty(intent.getStringExtra("contentText"))) {
            intent.getStringExtra("contentText")
        } else {
            "密码修改成功"
        }

        findViewById<TextView>(R.id.content).text =
            contentText
        findViewById<Button>(R.id.finish).setOnClickListener {
            back()
        }
    }

    /**
     * If source is "forgetPassword", it refreshes FindPasswordActivity. Otherwise, if
     * isBankCardActivity is true, it refreshes BankCardActivity. If neither holds and businessCode
     * is non-empty, it refreshes FindPasswordActivity and calls getAllCardList, with a missing
     * bindCardId sent as "". In any other case no event is posted. It always finishes.
     */
    private fun back() {
        if ("forgetPassword" == (intent.getStringExtra("source"))) {
            val refreshEvent =
                ActivityRefreshEvent(
                    FindPasswordActivity::class.java,
                    true
                )
            EventBus.getDefault().post(refreshEvent)
        } else {
            if (!intent.getBooleanExtra("isBankCardActivity", false)) {
                if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))) {
                    val refreshEvent =
                        ActivityRefreshEvent(
                            FindPasswordActivity::class.java,
                            true
                        )
                    EventBus.getDefault().post(refreshEvent)
                    WalletPay.getInstance().getAllCardList(
                        intent.getStringExtra("businessCode") ?: "",
                        intent.getStringExtra("bindCardId") ?: ""
                    )
                }
            } else {
                val refreshEvent =
                    ActivityRefreshEvent(BankCardActivity::class.java, true)
                EventBus.getDefault().post(refreshEvent)
            }
        }
        finish()
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(color_bg_result))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * back() has already called finish(), and the default back handling then runs as well.
     */
    override fun onBackPressed() {
        back()
        super.onBackPressed()
    }

}
