/*
 * Hosts a two-pane face verification screen: a top pane showing either the start page or the
 * result page, and a bottom button fragment that is always present. At start-up the start page is
 * shown and fed the launch intent's extras. Each activity result swaps the top pane: RESULT_OK
 * shows the result page, and any other code shows the start page with that code attached. The
 * toolbar title comes from the currentBusinessCode extra. Backing out reports a cancel through the
 * wallet callback for business flows.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.ThemeColors

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.fragment.BottomButtonFragment
import com.fenretix.sdk.wepay.ui.fragment.ResultFragment
import com.fenretix.sdk.wepay.ui.fragment.StartPageFragment

class FaceActivity : BaseActivity() {

    /**
     * Each fragment is created once and then reused, so later switches replace the pane with the
     * same instance carrying updated arguments.
     */
    private var mStartPageFragment: StartPageFragment? = null
    private var mResultFragment: ResultFragment? = null
    private var mBottomButtonFragment: BottomButtonFragment? = null

    private var currentBusinessCode: String = ""
    private var businessCode: String = ""

    /**
     * Copies the intent's extras into the fragment's existing arguments bundle. A null intent,
     * null extras, a null fragment, or a fragment whose arguments were never set leaves it
     * unchanged.
     */
    private fun setFragmentArguments(fragment: Fragment?, intent: Intent?) {
        if (intent == null) {
            return
        }

        val extras = intent.extras ?: return

        fragment ?: return

        fragment.arguments?.putAll(extras)
    }

    /**
     * A state other than STATE_START or STATE_RESULT leaves the top pane untouched and only
     * replaces the bottom pane.
     */
    private fun switchFragment(state: Int, intent: Intent?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (state == STATE_START) {
            if (mStartPageFragment == null) {
                mStartPageFragment = StartPageFragment()
            }
            setFragmentArguments(mStartPageFragment, intent)
            transaction.replace(R.id.layout_top, mStartPageFragment!!)
        } else if (state == STATE_RESULT) {
            if (mResultFragment == null) {
                mResultFragment = ResultFragment()
            }
            setFragmentArguments(mResultFragment, intent)
            transaction.replace(R.id.layout_top, mResultFragment!!)
        }

        if (mBottomButtonFragment == null) {
            mBottomButtonFragment = BottomButtonFragment()
        }
        // With a null intent a fresh one is used, so the bottom fragment still receives
        // extra_state. Otherwise the passed intent itself is written to, after the top fragment's
        // arguments have already been copied.
        val extra = intent ?: Intent()
        extra.putExtra("extra_state", state)
        setFragmentArguments(mBottomButtonFragment, extra)
        transaction.replace(R.id.layout_bottom, mBottomButtonFragment!!)

        // Unlike commit, this does not throw if the activity state has already been saved, but the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }


    override fun setContentView() {
        setContentView(R.layout.activity_face)

        switchFragment(STATE_START, intent)

        currentBusinessCode = intent.getStringExtra("currentBusinessCode") ?: ""
        businessCode = intent.getStringExtra("businessCode") ?: ""
    }

    override fun initActionBar() {
        var title = ""
        // Matching is against AuthType constant names. A missing extra reaches the else branch and
        // gets the default liveness-check title.
        intent.getStringExtra("currentBusinessCode").let {
            when (it) {
                AuthType.VERIFY_CERT.name -> {
                    title = "安装数字证书"
                }
                AuthType.FIRSTSET_PASSWORD.name -> {
                    title = "设置新支付密码"
                }
                AuthType.ACCESS_SAFETY.name -> {
                    title = "安全设置"
                }
                AuthType.ACCESS_CARDlIST.name -> {
                    title = "银行卡列表"
                }
                AuthType.RECHARGE.name -> {
                    title = "充值"
                }
                AuthType.TRANSFER.name -> {
                    title = "转账"
                }
                AuthType.WITHHOLDING.name -> {
                    title = "提现"
                }
                AuthType.REDPACKET.name -> {
                    title = "发红包"
                }
                else -> {
                    title = "活体检测"
                }
            }
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(ThemeColors.toolbarColor))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var state: Int
        var extra = data
        // Example: RESULT_CANCELED with null data builds a new Intent holding extra_result_code =
        // 0 and shows the start page again. RESULT_OK passes data on as is, even if it is null.
        if (resultCode != Activity.RESULT_OK) {
            extra = data ?: Intent()
            extra.putExtra(EXTRA_RESULT_CODE, resultCode)
            state = STATE_START
        } else {
            state = STATE_RESULT
        }
        switchFragment(state, extra)
    }

    companion object {
        var EXTRA_RESULT_CODE = "extra_result_code"
        val STATE_START = 0
        var STATE_RESULT = 1
    }

    override fun onBackPressed() {
        // The cancel callback fires only when businessCode is non-empty and no updateCertificate
        // extra is present. The activity then closes as usual.
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode")) && TextUtils.isEmpty(intent.getStringExtra("updateCertificate"))) {
            WalletPay.getInstance().walletPayCallback
                .callback(
                    intent.getStringExtra("businessCode"),
                    Status.CANCEL,
                    "用户取消"
                )
        }
        super.onBackPressed()
    }
}
