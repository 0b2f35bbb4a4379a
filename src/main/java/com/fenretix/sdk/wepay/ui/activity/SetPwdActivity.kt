/*
 * Lets the user set a first or new payment password. setContentView marks the window secure and
 * inflates the layout through data binding, and fetchData attaches a SetPwdViewModel to the
 * binding. Back does not leave at once; it asks for confirmation and, in the block passed to
 * confirm, either just finishes for a registration flow or reports a cancel and posts a refresh
 * event before leaving.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.color_bg_result
import com.fenretix.sdk.wepay.databinding.ActivitySetPwdBinding
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.viewModel.SetPwdViewModel
import com.fenretix.sdk.wepay.utlis.confirm

import org.greenrobot.eventbus.EventBus

/**
 * 首次或修改支付密码
 *
 */
class SetPwdActivity : BaseActivity() {
    /**
     * Stays null until setContentView assigns it, so fetchData attaches no model if it runs
     * earlier.
     */
    var binding: ActivitySetPwdBinding? = null

    override fun fetchData() {
        binding?.data = SetPwdViewModel(this)
    }

    override fun setContentView() {
        //禁止截屏录屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_set_pwd)
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(color_bg_result))
        findViewById<Toolbar>(R.id.toolbar).title = "设置新支付密码"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        confirm(
            this,
            "确认放弃设置支付密码吗？",
            "继续设置",
            "确认放弃"
        ) {
            // For the registration flow, the screen only finishes, with no cancel callback and no
            // refresh event.
            if ("register" == intent.getStringExtra("from")) {
                finish()
            } else {
                // A cancel is reported only when businessCode is non-empty and isAuth is false.
                // The FindPasswordActivity refresh event is posted in either case.
                if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))
                    && !intent.getBooleanExtra(
                        "isAuth",
                        false
                    )
                ) {
                    WalletPay.getInstance().walletPayCallback.callback(
                        intent.getStringExtra("businessCode"),
                        Status.CANCEL,
                        "用户取消"
                    )
                }
                val refreshEvent =
                    ActivityRefreshEvent(
                        FindPasswordActivity::class.java,
                        true
                    )
                EventBus.getDefault().post(refreshEvent)
                // Runs only inside the confirm block, so the screen stays open until the user
                // confirms.
                super.onBackPressed()
            }
        }
    }
}
