/*
 * Shows the user's bound bank cards in a RecyclerView loaded from the server, and swaps in an
 * empty view when the server returns none. fetchData wires the list, the adapter and the add
 * button, then starts the first load. The same load runs again when a result with code 99 comes
 * back or when a finishing refresh event for this class arrives. The `data` list is read by
 * position from outside through the long-click listener, which holds this activity. Back press
 * reports a card-list cancel to the WalletPay callback, and onDestroy disposes the pending
 * request.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.Constants

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.adapter.CardRlAdapter
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.empty.EmptyView
import com.fenretix.sdk.wepay.utlis.LogUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class BankCardActivity : BaseActivity() {
    /**
     * Set in fetchData before getAllCardList is first called, so the load's callbacks always find
     * it initialised.
     */
    lateinit var adapter: CardRlAdapter
    /**
     * Replaced by the server's list on a non-empty load; CardConfirmClickListener reads card ids
     * from it by position.
     */
    var data: ArrayList<Card> = ArrayList()

    val activity = this;
    /**
     * Kept so onDestroy can dispose a request still in flight.
     */
    private var cardListRequest: Disposable? = null

    /**
     * Fetches all bound cards on the IO scheduler and applies the result on the main thread;
     * network or server failures go to FailedFlowable instead of this consumer.
     */
    private fun getAllCardList() {
        val startCardListTime = System.currentTimeMillis()
        showLoadingDialog()
        cardListRequest = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
                .getAllBankCards(RequestBean.IsEncryption(true))
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer<Beans.BindList> { result ->
                    var cardList = result.bindCards
                    // A null list and an empty list both take the empty-view branch.
                    if (cardList != null && cardList.isNotEmpty()) {
                        data = cardList
                        findViewById<RecyclerView>(R.id.rl).visibility = View.VISIBLE
                        findViewById<EmptyView>(R.id.empty).visibility = View.GONE
                        adapter.data = data
                        adapter.notifyDataSetChanged()
                        // Timing is logged only when the caller passed a nonzero startTime extra:
                        // the first line measures this request alone, the second measures from
                        // that caller-supplied start.
                        if (intent.getLongExtra("startTime", 0) != 0L) {
                            LogUtil.d(AuthTypeName.valueOf(AuthType.ACCESS_CARDlIST.name).code + "业务的总时间:" + (System.currentTimeMillis() - startCardListTime))
                            LogUtil.d("SDk" + AuthTypeName.valueOf(AuthType.ACCESS_CARDlIST.name).code + "业务的总时间:" + (System.currentTimeMillis() - intent.getLongExtra("startTime", 0)))
                        }
                        hideLoadingDialog()
                    } else {
                        // Clears the adapter so cards from an earlier load do not stay visible
                        // behind the empty view.
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                        findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rl).visibility = View.GONE
                        hideLoadingDialog()
                    }
                }, FailedFlowable(this))
    }

    override fun setContentView() {
        setContentView(R.layout.activity_bank_card)
    }

    override fun fetchData() {
        findViewById<RecyclerView>(R.id.rl).setLayoutManager(LinearLayoutManager(applicationContext))
        adapter = CardRlAdapter(applicationContext, data)
        adapter.setOnItemLongClickListener(CardItemLongClickListener(activity))
        findViewById<RecyclerView>(R.id.rl).setAdapter(adapter)

        // sourceType 1 opens the password check for adding a card, and CheckPwdActivity leaves its
        // toolbar title blank for that value.
        findViewById<Button>(R.id.add).setOnClickListener {
            startActivity(Intent(applicationContext, CheckPwdActivity::class.java)
                    .putExtra("sourceType", 1).putExtra("isBankCardActivity", true).putExtra("toolBarTitle", "添加银行卡"))
        }
        getAllCardList()
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Only result code 99 triggers a reload, whatever the request code; any other result leaves
     * the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 99) {
            getAllCardList()
        }
    }

    override fun onBackPressed() {
        WalletPay.getInstance().walletPayCallback.callback(AuthType.ACCESS_CARDlIST.name, Status.CANCEL, "用户取消")
        super.onBackPressed()
    }

    /**
     * Reloads only for events aimed at this class with isFinish set; other events are ignored.
     */
    override fun onEvent(event: ActivityRefreshEvent) {
        if (event.activity == BankCardActivity::class.java && event.isFinish) {
            getAllCardList()
        }
    }

    override fun onDestroy() {
        cardListRequest?.dispose()
        super.onDestroy()
    }
}
