/*
 * Shows the wallet id from Constants at once, then asks the merchant server for the balance and
 * fills it in when the answer arrives.
 */
package com.welmebex.wepay.ui.activity

import android.widget.TextView
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.net.api.WepayApi
import com.welmebex.wepay.net.client.RetrofitClient
import com.welmebex.wepay.net.rxjava.FailedFlowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat

/** 账户: the wallet id the app works with and its balance. */
class AccountActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_account)
    }

    override fun initActionBar() = wepayToolbar("账户")

    override fun fetchData() {
        findViewById<TextView>(R.id.wallet_id).text = Constants.walletId
        // Queried on an IO thread and shown on the main thread; a failure goes to FailedFlowable,
        // which hides the loading dialog and toasts the cause.
        RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
            .walletQuery(hashMapOf("walletId" to Constants.walletId))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The balance is in fen: "12345" becomes "123.45"; a missing or non-numeric value
                // shows "--".
                findViewById<TextView>(R.id.balance).text = it.data?.balance?.toBigDecimalOrNull()
                    ?.let { fen -> DecimalFormat("0.00").format(fen.movePointLeft(2)) } ?: "--"
            }, FailedFlowable(this))
    }
}
