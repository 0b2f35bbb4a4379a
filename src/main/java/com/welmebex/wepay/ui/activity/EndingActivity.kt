package com.welmebex.wepay.ui.activity

import android.widget.TextView
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R

/** The end of a withdrawal (extra type 2): its amount in yuan and the receiving bank. */
class EndingActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_ending)
    }

    /**
     * Any type other than 2, including a missing one, gets the generic title.
     */
    override fun initActionBar() = wepayToolbar(if (intent.getIntExtra("type", 0) == 2) "提现结果" else "结果")

    override fun fetchData() {
        // The amount extra is shown as given, already in yuan.
        findViewById<TextView>(R.id.amount).text = "¥${intent.getStringExtra("amount")}"
        findViewById<TextView>(R.id.bank_name).text = intent.getStringExtra("bankName")
        findViewById<TextView>(R.id.done).setOnClickListener { finish() }
    }
}
