/*
 * Runs a liveness check before a wallet operation is allowed to go on. The setContentView override
 * builds the screen: it sets the layout, creates the Handler, runs FileUtils.init and then init(),
 * which finds views by resource name and reads the two business codes from the intent. A tap on
 * the start image launches LiveDetectActivity, and onActivityResult takes the returned photo. It
 * encodes the photo, sends it through authPerson, and on a double SUCCESS hands control to
 * WalletPay.passHandle and closes. A failed detection offers a retry that restarts detection, and
 * a server rejection shows the returned cause.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.color_bg_result
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.encodeImage
import com.livedetect.LiveDetectActivity
import com.livedetect.utils.FileUtils
import com.livedetect.utils.SerializableObjectForData
import com.livedetect.utils.StringUtils
import com.livedetect.utils.VersionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 活体检测
 *
 */
@SuppressLint("Registered")
class HtcjActivity : BaseActivity(), Handler.Callback {
    /**
     * Code of the operation being authorized, read in init. It is the first passHandle argument
     * and is compared with FIRSTSET_PASSWORD to choose the flag passed with it.
     */
    private var currentBusinessCode = ""
    /**
     * Forwarded unchanged as the last passHandle argument after a successful check.
     */
    private var businessCode = ""
    lateinit var mSerializableObjectForData: SerializableObjectForData

    /**
     * Finds the layout and views by type and name through FileUtils rather than through R. It is
     * called from setContentView only after FileUtils.init has run.
     */
    private fun init() {
        setContentView(
            FileUtils.getResIdByTypeAndName(
                applicationContext,
                "layout",
                "activity_htc"
            )
        )
        // Shows the application version and the face detect SDK version, separated by four spaces.
        findViewById<TextView>(
            FileUtils.getResIdByTypeAndName(
                applicationContext,
                "id",
                "tv_version"
            )
        ).text =
            VersionUtils.getApplicationVersion(this) + "    " + VersionUtils.getFaceDetectSDKVersion()
        startImg = findViewById<ImageView>(
            FileUtils.getResIdByTypeAndName(
                applicationContext,
                "id",
                "iv_start"
            )
        )
        startImg!!.setOnClickListener { start() }
        // The elvis fallback keeps both fields non-null, as empty strings, when the launching
        // intent omits an extra.
        currentBusinessCode = intent.getStringExtra("currentBusinessCode") ?: ""
        businessCode = intent.getStringExtra("businessCode") ?: ""
    }

    private var startImg: ImageView? = null
    private lateinit var mHandler: Handler

    /**
     * Request code 0 for the detection screen; onActivityResult ignores results that carry any
     * other code.
     */
    private var START_LIVEDETECT = 0
    /**
     * The retry dialog also calls this method, so each retry launches a fresh detection with the
     * same "comprehensive_set" settings.
     */
    private fun start() {
        val startIntent = Intent(this, LiveDetectActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isRandomable", true)
        bundle.putString("actions", "01279")
        // The counts and time are passed as strings, not numbers, in the bundle.
        bundle.putString("selectActionsNum", "3")
        bundle.putString("singleActionDectTime", "8")
        bundle.putBoolean("isWaterable", false)
        bundle.putBoolean("openSound", true)//打开声音提示
        startIntent.putExtra("comprehensive_set", bundle)
        startActivityForResult(startIntent, START_LIVEDETECT)
    }

    /**
     * Callback for mHandler. It returns false, so it consumes no message and the Handler's own
     * handleMessage still receives it.
     */
    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    override fun initActionBar() {
        // Reads the extra directly instead of the field. A missing or unmatched code falls through
        // to the generic title, while a code of "TRANSFER" gives 转账.
        val code = intent.getStringExtra("currentBusinessCode")
        val title = if (code == AuthType.VERIFY_CERT.name)
            "安装数字证书"
        else if (code == AuthType.FIRSTSET_PASSWORD.name)
            "设置新支付密码"
        else if (code == AuthType.ACCESS_SAFETY.name)
            "安全设置"

        else if (code == AuthType.ACCESS_CARDlIST.name)
            "银行卡列表"

        else if (code == AuthType.RECHARGE.name)
            "充值"
        else if (code == AuthType.TRANSFER.name)
            "转账"
        else if (code == AuthType.WITHHOLDING.name)
            "提现"
        else if (code == AuthType.REDPACKET.name)
            "发红包"
        else
            "活体检测"
        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<Toolbar>(R.id.toolbar)
            .setBackgroundColor(Color.parseColor(color_bg_result))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Acts only on RESULT_OK for START_LIVEDETECT with a non-null "result" bundle. A cancelled or
     * empty result does nothing, and the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d(" 109 requestCode = $requestCode resultCode = $resultCode")
        if (requestCode == START_LIVEDETECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val bundle: Bundle? =
                        data.getBundleExtra("result")
                    if (bundle != null) {
                        val mMove: String? = bundle.getString("mMove") //动作
                        val mRezion: String? = bundle.getString("mRezion") //质量
                        val checkPass: Boolean = bundle.getBoolean("check_pass") //是否识别成功
                        val picbyte =
                            bundle.getByteArray("pic_result") //识别成功时图像数据
                        if (StringUtils.isNotNull(mMove)) {
                            LogUtil.d(" mMove = $mMove")
                        }
                        if (StringUtils.isNotNull(mRezion)) {
                            LogUtil.d(" mRezion = $mRezion")
                        }
                        if (picbyte != null) {
                            LogUtil.d(" picbyte = " + picbyte.size)
                        }
                        // Uploads only when check_pass is true and the image has bytes. For
                        // example, check_pass true with a zero-length pic_result still leads to
                        // the retry dialog.
                        if (checkPass && picbyte != null && picbyte.isNotEmpty()) {
                            // The loading dialog is hidden in every branch of the success handler.
                            // Errors from the request go to FailedFlowable instead.
                            showLoadingDialog()
                            // The request runs on the io scheduler and its result is handled on
                            // the main thread, so dialogs and finish() run on the UI thread.
                            RetrofitClient.getInstance().create(
                                applicationContext, WepayApi::class.java
                            ).authPerson(
                                RequestBean.AuthPerson(
                                    encodeImage(
                                        picbyte
                                    )
                                )
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                    // Both status and authStatus must equal "SUCCESS". Otherwise
                                    // the server's cause is shown and the user stays here to try
                                    // again.
                                    if ("SUCCESS" == it.status && "SUCCESS" == it.authStatus) {
                                        LogUtil.d("currentBusinessCode:$currentBusinessCode")
                                        LogUtil.d("businessCode:$businessCode")
                                        // The second argument is false only for FIRSTSET_PASSWORD;
                                        // a code of "RECHARGE" gives true. Both branches hide the
                                        // loading dialog before passHandle is called.
                                        WalletPay.getInstance().passHandle(
                                            currentBusinessCode,
                                            if (currentBusinessCode == AuthType.FIRSTSET_PASSWORD.name) {
                                                hideLoadingDialog()
                                                false
                                            } else {
                                                hideLoadingDialog()
                                                true
                                            }, businessCode
                                        )
                                        finish()
                                    } else {
                                        hideLoadingDialog()
                                        Alert2ChooseDialog().showMessage(
                                            this@HtcjActivity,
                                            it.cause,
                                            "", "确定"
                                        )
                                    }
                                }, FailedFlowable(this@HtcjActivity))
                        } else {
                            // Only a confirm listener is set, so the confirm button restarts
                            // detection through start().
                            val dialog = Alert2ChooseDialog()
                            dialog.showMessage(
                                this,
                                "活体检测失败,请重新检测", "取消", "重试"
                            )
                            dialog.setOnConfirmClickListener(object : Alert2ChooseDialog.OnConfirmClickListener {
                                override fun confirm(buttonLabel: String?) {
                                    start()
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a cancel to the wallet callback only when the businessCode extra is non-empty and
     * the updateCertificate string extra is empty or missing.
     */
    override fun onBackPressed() {
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode")) && TextUtils.isEmpty(
                intent.getStringExtra(
                    "updateCertificate"
                )
            )
        ) {
            WalletPay.getInstance().walletPayCallback.callback(
                intent.getStringExtra("businessCode"),
                Status.CANCEL,
                "用户取消"
            )
        }
        super.onBackPressed()
    }

    /**
     * Order matters here: FileUtils.init runs before init(), whose view lookups go through
     * FileUtils.
     */
    override fun setContentView() {
        setContentView(R.layout.activity_htc)
        mSerializableObjectForData = SerializableObjectForData()
        mHandler = Handler(this)
        FileUtils.init(this)
        init()
        SuccessActivity()
    }
}
