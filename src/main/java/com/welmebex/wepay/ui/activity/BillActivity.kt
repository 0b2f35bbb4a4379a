/*
 * Switches between the expense and income lists with two tabs, showing expenses first.
 */
package com.welmebex.wepay.ui.activity

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.ui.fragment.CostFragment
import com.welmebex.wepay.ui.fragment.IncomeFragment

/** 账单: expense and income records, one tab each. */
class BillActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_bill)
    }

    override fun initActionBar() = wepayToolbar("账单")

    override fun fetchData() {
        val cost = findViewById<TextView>(R.id.tab_cost)
        val income = findViewById<TextView>(R.id.tab_income)
        // Colors the chosen tab in the wallet's blue and the other gray, then puts a fresh
        // fragment into the container.
        fun show(tab: TextView, fragment: Fragment) {
            cost.setTextColor(if (tab == cost) Color.parseColor("#3C8CE7") else Color.GRAY)
            income.setTextColor(if (tab == income) Color.parseColor("#3C8CE7") else Color.GRAY)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
        // Each tap, even on the tab already shown, creates a new fragment, so its list starts
        // again from page 1.
        cost.setOnClickListener { show(cost, CostFragment()) }
        income.setOnClickListener { show(income, IncomeFragment()) }
        show(cost, CostFragment())
    }
}
