/*
 * Copies the typed amount into a RechargeModel, forwards the sure tap to it and disables the
 * button while its isClick flag is true.
 */
package com.welmebex.wepay.ui.activity

import android.widget.Button
import android.widget.EditText
import androidx.databinding.Observable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.ui.viewModel.RechargeModel

/** 充值: the amount in yuan, then the SDK pays it. */
class RechargeActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_recharge)
    }

    override fun initActionBar() = wepayToolbar("充值")

    override fun fetchData() {
        val model = RechargeModel(this)
        findViewById<EditText>(R.id.amount).typedInto(model.amount)
        val sure = findViewById<Button>(R.id.sure)
        sure.setOnClickListener { model.sure(it) }
        // The callback fires only on later changes, so the button keeps the layout's own enabled
        // state until isClick is first set.
        model.isClick.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                sure.isEnabled = model.isClick.get() != true
            }
        })
    }
}
