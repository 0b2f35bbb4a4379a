/*
 * Runs the wallet flows from one process-wide instance: the host calls init with an Activity, sets
 * walletPayCallback and the configuration setters, then calls evoke. evoke checks its arguments
 * and asks for storage permission; on grant, a PKCS12 private key is loaded from external storage
 * into Constants and the token is validated on the server. The server response routes the user to
 * password setup, an authentication page or the pay dialog, where a card or the balance is picked
 * and a password is typed on a custom keyboard before the matching request is sent. The dialogs
 * and result consumers share state through Constants and the mutable fields below, and report
 * outcomes to the host only through walletPayCallback.
 */
package com.fenretix.sdk.wepay.interfaces

import a.a.a.a.a.b.ImageLoader
import a.a.a.a.b.Constants

import android.Manifest
import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenretix.crypt.core.java.utils.Md5Util
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.RequestInfoBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.TransferPaytype
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.adapter.ChooseCardRlAdapter
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyChangeListener
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.getScreenHeight
import com.fenretix.sdk.wepay.utlis.getScreenWidth
import com.welmebex.wepay.utlis.ToastUtil
import com.yanzhenjie.permission.AndPermission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import java.text.DecimalFormat
import java.util.Enumeration
import java.util.Locale

/**
 * The singleton lives in a static field and holds an Activity, so that Activity stays reachable
 * until releaseActivity sets mActivity to null or destroy drops the instance.
 */
@SuppressLint("StaticFieldLeak")
class WalletPay {
    /**
     * evoke copies its arguments into these fields, and initKey later hands them to initWallet,
     * which writes them into Constants.
     */
    var merchantId: String? = null
    var walletId: String? = null
    var token: String? = null
    var source: String? = null
    var requestId: String? = null
    /**
     * Sent with transfer and red envelope requests; showPayDialog, chooseCard and getAllCardList
     * switch it between BALANCE and BANK_CARD as the selection changes.
     */
    var paymentModel: String = TransferPaytype.BANK_CARD //支付方式，BALANCE-余额，BANK_CARD-综合银行卡
    /**
     * Holds the code of the AuthTypeName entry named by source; it is used only inside the timing
     * log texts.
     */
    var sourceName = ""
    /**
     * One loading dialog shared by every request; evoke replaces it each run and showLoadingDialog
     * creates it if it is still null, so it belongs to the activity it was built with.
     */
    private var mDialog: LoadingDialog? = null
    /**
     * Timing texts that getEvokeTime joins; each keeps its last value until its step records a new
     * one, and stays empty if that step never ran.
     */
    var validateTokenTimeText = ""
    var authSourceTimeText = ""
    var walletQueryTimeText = ""
    var cardListTimeText = ""
    var payDialogTimeText = ""
    /**
     * An empty value means no bank card is chosen; while paymentModel is BANK_CARD the keyboard
     * refuses digits in that state, and the value is sent as the card id in every payment request.
     */
    var bindCardId = ""//支付中的银行卡id
    var phoneNumber = ""//支付中的银行卡对应的预留手机号
    /**
     * Label shown on the pay dialog; when it is empty the dialog offers the add-card link instead
     * and the card chooser is not wired.
     */
    var payCard = ""  //支付中的银行卡名字和银行卡尾号
    /**
     * Holds a bank logo, the CardType.BALANCE marker or an empty string; showPayDialog picks the
     * card icon from these three cases.
     */
    var imageUrl = ""
    /**
     * showPayDialog reads this list to build usable and unusable entries, and when the chooser
     * opens it refills the list with usable entries then unusable ones so that adapter positions
     * match list indexes.
     */
    var cardList = ArrayList<Card>()
    /**
     * evoke throws when this has not been assigned, so the host must set it before calling evoke.
     */
    lateinit var walletPayCallback: WalletPayCallback
    var logCallback: LogCallback? = null
    var mActivity: Activity? = null
    /**
     * Timestamp taken by evoke; the timing logs measure from it, and passHandle passes it to the
     * settings and bank card pages as startTime.
     */
    var start: Long = 0L
    /**
     * Index in cardList of the current selection; the chooser highlights it.
     */
    var mPosition = 0

    companion object {
        private var INSTANCE: WalletPay? = null
        /**
         * Creates the instance on first use; destroy sets INSTANCE to null, so the next call
         * builds a fresh one with all fields back at their defaults.
         */
        fun getInstance(): WalletPay {
            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE!!
        }
    }

    /* 初始化
     */
    fun init(activity: Activity) {
        // The request setup copies Constants.baseUrl into its config at this moment, so
        // setEnvironment has to run before init for the chosen base URL to reach that copy.
        mActivity = activity
        initRetrofitClient()
    }

    fun releaseActivity() {
        // The loading dialog is dismissed only while the activity is still alive; the instance and
        // all its selection state survive this call.
        if (null != mActivity && !(mActivity as  Activity).isDestroyed && null != mDialog && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mActivity = null
    }

    fun destroy() {
        // Unlike releaseActivity this keeps mActivity, but it drops the singleton and clears the
        // cached key strings, so the next evoke reads the key file again.
        if (null != mActivity && !(mActivity as  Activity).isDestroyed && null != mDialog && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }

        INSTANCE = null
        Constants.privateKey = ""
        Constants.rsaPublicKey = ""
    }

    /* sdk调起
     *  @param merchantId 商户Id
     *  @param walletId 钱包Id
     *  @param token 访问token
     *  @param source 枚举字符串
     */
    fun evoke(
        merchantId: String,
        walletId: String,
        token: String,
        source: String,
        requestId: String = ""
    ) {
        // Checks run in a fixed order: source, then activity, then callback, then the ids and
        // token; each failure throws ExceptionInInitializerError before any state is changed.
        if (TextUtils.isEmpty(source)) {
            throw ExceptionInInitializerError("钱包初始化失败,检查你设置的差数是否正确")
        }
        // AuthTypeName.valueOf throws IllegalArgumentException when source names no enum entry, so
        // an unknown source fails here with that exception instead of the error below.
        if (TextUtils.isEmpty(AuthTypeName.valueOf(source).code)) {
            throw ExceptionInInitializerError("钱包初始化失败,检查你设置的差数是否正确")
        }
        sourceName = AuthTypeName.valueOf(source).code

        if (null == mActivity) {
            throw ExceptionInInitializerError("钱包初始化失败,检查你设置的差数是否正确")
        }
        if (!::walletPayCallback.isInitialized) {
            throw ExceptionInInitializerError("钱包初始化失败,检查你设置的差数是否正确")
        }
        if (TextUtils.isEmpty(merchantId)) {
            throw ExceptionInInitializerError("钱包初始化失败,商户编号不能为空");
        }
        if (TextUtils.isEmpty(walletId)) {
            throw ExceptionInInitializerError("钱包初始化失败,钱包id不能为空");
        }
        if (TextUtils.isEmpty(token)) {
            throw ExceptionInInitializerError("钱包初始化失败,token不能为空");
        }
        // Start of the timing window that every later timing text and the cashier timing measure
        // against.
        start = System.currentTimeMillis()
        LogUtil.d("调起SDK"+sourceName+"业务的开始时间:"+ start)
        // A new dialog is built on each evoke so it is attached to the current mActivity rather
        // than to one from an earlier run.
        mDialog = LoadingDialog(mActivity!!)
        this.merchantId = merchantId
        this.walletId = walletId
        this.token = token
        this.source = source
        this.requestId = requestId
        // The loading dialog stays up while permission, key loading and token validation run;
        // later steps hide it.
        showLoadingDialog(mActivity!!)
        // Everything after this point continues from the permission grant callback, not from this
        // method.
        getPermission(mActivity!!)
        // Measured right after getPermission returns, so this figure does not include the key
        // loading done in the grant callback.
        LogUtil.d("调起SDK"+sourceName+"业务的证书的检查时间:"+ (System.currentTimeMillis() - start))
    }

    /**
     * Copies the call arguments into Constants and records the device Android ID, then resets
     * balance, amount, the masked user fields, the chosen card and the card list so nothing from
     * an earlier run carries over; paymentModel, phoneNumber and imageUrl keep their previous
     * values.
     */
    private fun initWallet(
        merchantId: String?,
        walletId: String?,
        requestId: String?,
        token: String?
    ) {
        Constants.merchantId = merchantId
        Constants.walletId = walletId
        Constants.deviceNo = SystemUtils.getAndroidId(mActivity?.applicationContext!!)
        Constants.requestId = requestId
        Constants.token = token
        Constants.balance = ""
        Constants.amount = ""
        Constants.nameDesc = ""
        Constants.mobileDesc = ""
        Constants.idCardNoDesc = ""
        bindCardId = ""
        payCard = ""
        cardList.clear()
    }

    /**
     * Asks for both storage permissions; only a grant continues the flow through initKey, and a
     * denial is handed to PermissionDeniedToastAction.
     */
    private fun getPermission(mActivity: Activity) {
        AndPermission.with(mActivity)
            .permission(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
            .onGranted {
                // Runs only after both permissions are granted, because initKey reads and creates
                // files on external storage.
                initKey()
            }
            .onDenied(PermissionDeniedToastAction(mActivity))
            .start()
    }

    private fun initKey() {
        // initWallet has to run first because initFile builds the key path from Constants.walletId
        // and Constants.deviceNo.
        initWallet(merchantId, walletId, requestId, token)
        // The key is read from the file only while the cached value is empty; destroy and
        // deleteCer clear that cache.
        if (TextUtils.isEmpty(Constants.privateKey)) {
            //初始化文件路径
            initFile()
            Constants.privateKey = getPrivateKey(Constants.certificatePath)
        }
        //用户设备没有证书
        if (TextUtils.isEmpty(Constants.privateKey)) {
            hideLoadingDialog()
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, CertificateActivity::class.java)
                    .putExtra("toolBarTitle", "安装数字证书")
                    .putExtra("currentBusinessCode", AuthType.VERIFY_CERT.name)
                    .putExtra("businessCode", source)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            LogUtil.d("调起SDK"+sourceName+"业务的证书的检查时间:"+ (System.currentTimeMillis() - start))
            // evoke already rejected an empty token, so token is non-null here.
            newValidateToken(merchantId, walletId, token!!, source)
        }
    }

    /**
     * Fixed request settings: API version 1.0, the same version formatted into the Accept header
     * template, timeouts of 60, and the device locale language read once at this point.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun initRetrofitClient() {
        //网络请求配置
        RetrofitClient.API_VERSION = "1.0"
        RetrofitClient.APPNAME = "Loan"
        val requestInfoBean = RequestInfoBean()
        requestInfoBean.API_VERSION = "1.0"
        requestInfoBean.ACCEPT = String.format("application/vnd.samplegroup.-v%s+json", "1.0")
        requestInfoBean.HOLDER_CODE = "CF"
        requestInfoBean.DEBUG = false
        requestInfoBean.DEFUALT_TIMEOUT = 60
        requestInfoBean.WRITE_TIMEOUT = 60
        requestInfoBean.READ_TIMEOUT = 60
        requestInfoBean.BASE_URL = Constants.baseUrl
        requestInfoBean.FLAVOR = "dev"
        requestInfoBean.ACCEPT_LANGUAGE = Locale.getDefault().language
        requestInfoBean.setContext(mActivity)
        RetrofitClient.requestInfoBean = requestInfoBean
    }

    /**
     * Builds the key file path: external storage root, then one directory named by two SHA-256
     * hashes joined together, the second covering the wallet id, then a file named by a hash that
     * covers the device id. So each wallet id gets one directory and each device one file inside
     * it. A missing file is created empty, which makes getPrivateKey return an empty string and
     * leads initKey to the certificate install page.
     */
    private fun initFile() {
        val file =
            File(File(Environment.getExternalStorageDirectory().path).toString() + "/" + SHA256Utils.getSHA256StrJava(
                "pay_sdk"
            ) + SHA256Utils.getSHA256StrJava("wallet_" + Constants.walletId + "_sdk"))
        val fileName = SHA256Utils.getSHA256StrJava("samplepay_" + Constants.deviceNo + "sdk")
        val newFile = File(file, fileName)
        if (!newFile.exists()) {
            val file1 = File(file.toString())
            if (!file1.exists()) {
                file1.mkdirs()
            }
            newFile.createNewFile()
        }
        Constants.certificatePath = newFile.absolutePath
    }

    /**
     * Opens the file as a PKCS12 keystore whose password is the MD5 of a fixed prefix plus the
     * Android ID; the same password unlocks the key entry. Only the first alias is used. Any
     * exception, such as a missing file, a wrong password, or an empty store where getKey returns
     * null and the cast fails, is printed and swallowed, so the result is then an empty string.
     */
    private fun getPrivateKey(filePath: String): String {
        var key: String = ""

        var keyStore: KeyStore? = null
        try {
            val fileInputStream = FileInputStream(filePath)
            keyStore = KeyStore.getInstance("PKCS12")
            val password =
                Md5Util.getMD5("samplepay-sdk-wallet_" + SystemUtils.getAndroidId(mActivity?.applicationContext!!)).toCharArray()
            keyStore!!.load(fileInputStream, password)
            fileInputStream.close()
            var alias = ""
            val enumeration: Enumeration<*> = keyStore.aliases()
            if (enumeration.hasMoreElements()) {
                alias = enumeration.nextElement() as String
            }
            val pk = keyStore.getKey(alias, password) as PrivateKey
            key = getKeyString(pk)
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return key
    }

    /**
     * 得到密钥字符串（经过base64编码）
     *
     */
    private fun getKeyString(pk: Key): String {
        // Base64 output contains only ASCII characters, so decoding the bytes as UTF-8 gives the
        // same text.
        return com.fenretix.crypt.core.java.utils.Base64.encodeBase64(pk.encoded).toString(Charsets.UTF_8)
    }

    /* 获取钱包信息
     *  @param merchantId 商户Id
     *  @param walletId 钱包Id
     *  @param token 访问token
     *  @source 业务 枚举字符串
     */
    fun validateToken(
        merchantId: String?,
        walletId: String?,
        token: String,
        source: String?,
        requestId: String = ""
    ) {
        // Sends the token and, when both the business type and the wallet id in the response match
        // the caller's values, starts a wallet query and stores the amount. A user without a
        // password goes to authSource with FIRSTSET_PASSWORD and source as the next business;
        // otherwise authSource checks source itself. Any mismatch hides the loading dialog, logs
        // both values to logCallback and reports FAIL with "授权失败" (authorization failed).
        val api = RetrofitClient.getInstance()
            .create(mActivity?.applicationContext!!, WepayApi::class.java)
        showLoadingDialog(mActivity!!)
        val validateTokenStart = System.currentTimeMillis()
        api.validateToken(RequestBean.ValidateToken(token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    validateTokenTimeText = sourceName + "业务的验证token网络请求时间:" + (System.currentTimeMillis() - validateTokenStart)
                    LogUtil.d(validateTokenTimeText)
                    if (it.businessType == source) {
                        if (it.walletId == walletId) {
                            // The wallet query runs alongside the auth check; its response is
                            // delivered on the main thread after this callback returns, so
                            // Constants.amount is already set when it arrives.
                            walletQuery("", "")
                            Constants.amount = it.amount
                            val isPassword = it.hasPassword
                            if (!isPassword) {
                                authSource(AuthType.FIRSTSET_PASSWORD.name, isPassword, source)
                            } else {
                                authSource(source, isPassword)
                            }
                            // Returning here skips the FAIL callback below, which is reached only
                            // on a mismatch; the loading dialog is left for authSource to hide.
                            return@Consumer
                        } else {
                            hideLoadingDialog()
                            logCallback?.log("客户端传入的钱包Id:$walletId" + "服务端返回的钱包Id:${it.walletId}")
                        }
                    } else {
                        hideLoadingDialog()
                        logCallback?.log("客户端传入的业务code:${source}" + "服务端返回的业务code:${it.businessType}")
                    }

                    walletPayCallback.callback(source, Status.FAIL, "授权失败")
                },
                object : ExternalFlowable(mActivity!!) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        hideLoadingDialog()
                        // Network and parse errors report FAIL with the throwable's message under
                        // the caller's source.
                        walletPayCallback.callback(source, Status.FAIL, t.message)
                    }
                })
    }

    /* 获取钱包信息 新接口
     *  @param merchantId 商户Id
     *  @param walletId 钱包Id
     *  @param token 访问token
     *  @source 业务 枚举字符串
     */
    private fun newValidateToken(
        merchantId: String?,
        walletId: String?,
        token: String,
        source: String?,
        requestId: String = ""
    ) {
        // Same checks as validateToken, but after a password is confirmed the server's authItems
        // decide the route: a non-empty list sends source through authSource, while an empty or
        // null list goes straight to passHandle without the extra auth request. Example:
        // hasPassword true and authItems empty with source TRANSFER goes to passHandle, which then
        // opens the card list for TRANSFER.
        val api = RetrofitClient.getInstance()
            .create(mActivity?.applicationContext!!, WepayApi::class.java)
        showLoadingDialog(mActivity!!)
        val validateTokenStart = System.currentTimeMillis()
        api.newValidateToken(RequestBean.ValidateToken(token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    validateTokenTimeText = sourceName + "业务的验证token网络请求时间:" + (System.currentTimeMillis() - validateTokenStart)
                    LogUtil.d(validateTokenTimeText)
                    if (it.businessType == source) {
                        if (it.walletId == walletId) {
                            walletQuery("", "")
                            Constants.amount = it.amount
                            val isPassword = it.hasPassword
                            if (!isPassword) {
                                // The flow first goes through password setup and keeps source as
                                // the next business, so SetPwdActivity receives it and the payment
                                // can resume after the password is set.
                                authSource(AuthType.FIRSTSET_PASSWORD.name, isPassword, source)
                            } else if (!it.authItems.isNullOrEmpty()) {
                                authSource(source)
                            } else {
                                passHandle(source, isPassword)
                            }
                            return@Consumer
                        } else {
                            logCallback?.log("客户端传入的钱包Id:$walletId" + "服务端返回的钱包Id:${it.walletId}")
                            hideLoadingDialog()
                        }
                    } else {
                        hideLoadingDialog()
                        logCallback?.log("客户端传入的业务code:${source}" + "服务端返回的业务code:${it.businessType}")
                    }

                    walletPayCallback.callback(source, Status.FAIL, "授权失败")
                },
                object : ExternalFlowable(mActivity!!) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        hideLoadingDialog()
                        walletPayCallback.callback(source, Status.FAIL, t.message)
                    }
                })
    }

    /* 获取所有卡列表
     *  @param businessCode 业务标识
     *  @param bindCardId 绑卡Id
     */
    fun getAllCardList(businessCode: String, bindCardId: String) {
        // Both conditions are needed: with setOnlySupportBalance(true, list containing TRANSFER),
        // a TRANSFER goes straight to a balance-only dialog without a card query, while RECHARGE,
        // or any business once the flag is false, queries the wallet with the card list requested.
        if (Constants.balanceOnlySources.contains(businessCode)&&Constants.isOnlySupportBalance) {
            paymentModel = TransferPaytype.BALANCE
            showPayDialog(businessCode, bindCardId, true)
        } else {
            walletQuery(businessCode, bindCardId, true)
        }
    }

    /* 获取卡列表
     *  @param businessCode 业务标识
     *  @param bindCardId 绑卡Id
     */
    private fun walletQuery(
        businessCode: String,
        bindCardId: String,
        isGetCardList: Boolean = false
    ) {
        // Shows loading and asks for the wallet with encryption on; WalletQueryConsumer receives
        // this instance, the card-list flag, the start time, the api and both ids to carry the
        // flow on. Errors report FAIL under the evoke source, not under businessCode.
        showLoadingDialog(mActivity!!)
        val walletQueryStart = System.currentTimeMillis()
        val api = RetrofitClient.getInstance()
            .create(
                mActivity?.applicationContext!!,
                WepayApi::class.java
            )
        api.walletQuery(RequestBean.IsEncryption(true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                WalletQueryConsumer(
                    this,
                    isGetCardList,
                    walletQueryStart,
                    api,
                    businessCode,
                    bindCardId
                ),
                object : ExternalFlowable(mActivity!!) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        hideLoadingDialog()
                        walletPayCallback.callback(source, Status.FAIL, t.message)
                    }
                })
    }

    /* 支付弹框
     *  @param businessCode 业务标识
     *  @param preselectedCardId 绑卡Id
     *  数据源: cardList
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun showPayDialog(
        businessCode: String,
        preselectedCardId: String,
        isOnlySupportBalance: Boolean = false
    ) {
        // The custom layout is set on the window after show, so it replaces the content
        // AlertDialog puts in place when first shown.
        val payDialog = AlertDialog.Builder(mActivity!!).create()
        payDialog.show()
        // Runs parallel to the typed text: each key press adds the keyboard's code for the key
        // while the field shows only the first character of its label. The two must stay the same
        // length, since the codes, not the visible text, are what gets sent.
        val passwordCodes = ArrayList<String>()

        payDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        payDialog.window!!.setWindowAnimations(R.style.BottomAnimDialogStyle)
        payDialog.window!!.setGravity(Gravity.CENTER)

        val contentView =
            View.inflate(mActivity, R.layout.dialog_pay, null)
        payDialog.window!!.setContentView(contentView)
        // Outside taps are ignored, so only the close button, the back key and the forgot-password
        // link close the dialog.
        payDialog.setCanceledOnTouchOutside(false)

        payDialogTimeText = "SDK调起"+sourceName+"业务到收银台总共用的时间:"+ (System.currentTimeMillis()-start)
        LogUtil.d(payDialogTimeText)
        val amount = payDialog.window!!.findViewById<TextView>(R.id.amount)
        val iv_card = payDialog.window!!.findViewById<ImageView>(R.id.iv_card)
        val cardText = payDialog.window!!.findViewById<TextView>(R.id.bank_num)
        val type = payDialog.window!!.findViewById<TextView>(R.id.type)
        val typePay = payDialog.window!!.findViewById<TextView>(R.id.payText)
        val closeButton = payDialog.window!!.findViewById<ImageButton>(R.id.ibtn_close1)
        // Closing reports CANCEL with "用户取消" (user cancelled) under this dialog's business code.
        closeButton.setOnClickListener {
            payDialog.dismiss()
            walletPayCallback.callback(businessCode, Status.CANCEL, "用户取消")
        }
        // The back key closes the dialog and reports CANCEL, returning true so the key is
        // consumed; other keys pass through.
        payDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                payDialog.dismiss()
                walletPayCallback.callback(businessCode, Status.CANCEL, "用户取消")
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Title per business: top up, withdraw, transfer, red packet; any other code shows the
        // top-up label.
        type.text = when (businessCode) {
            AuthType.RECHARGE.name -> {
                "充值"
            }
            AuthType.WITHHOLDING.name -> {
                "提现"
            }
            AuthType.TRANSFER.name -> {
                "转账"
            }
            AuthType.REDPACKET.name -> {
                "红包"
            }
            else -> {
                "充值"
            }
        }

        // Withdrawals ask for the receiving bank card, while every other business asks for a
        // payment method.
        typePay.text = if (AuthType.WITHHOLDING.name == businessCode) {
            "选择到账银行卡"
        } else {
            "选择支付方式"
        }
        val password = payDialog.window!!.findViewById<PasswordEditText>(R.id.layout_password_input_password)!!
        val iSafeKeyboard = payDialog.window!!.findViewById<KeyboardView>(R.id.layout_password_keyboard)!!
        // PayDialogKeyboardClickListener receives both the password field and the keyboard, so
        // tapping the field is what shows the keyboard.
        password.setOnClickListener(
            PayDialogKeyboardClickListener(
                password,
                iSafeKeyboard
            ))
        iSafeKeyboard.setOnKeyChangeListener(object : KeyChangeListener {
            override fun onKeyChange(view: View?, key: String?, code: String?) {
                // If either the text or the code list is already full, a non-delete key clears
                // both and is dropped, so the user starts over; a delete key falls through to the
                // deletion below.
                if (password.text!!.length >= PasswordEditText.LENGTH || passwordCodes.size >= PasswordEditText.LENGTH) {
                    if (code!!.isNotEmpty()) {
                        passwordCodes.clear()
                        password.text!!.clear()
                        return
                    }
                }
                // 空 code 表示删除键
                if (code!!.isEmpty()) {
                    if (password.text!!.isNotEmpty()) {
                        if (password.text!!.length > 1) {
                            // After removing the last character, the new text length equals the
                            // index of the last code, so removeAt drops the matching code.
                            // Example: three characters with codes at 0 to 2, delete leaves length
                            // 2, and removeAt(2) removes the third code.
                            password.text!!.delete(password.text!!.length - 1, password.text!!.length)
                            passwordCodes.removeAt(password.text!!.length)
                        } else {
                            password.text!!.clear()
                            passwordCodes.clear()
                        }
                    }
                    return
                }
                if (password.text!!.length < PasswordEditText.LENGTH) {
                    // Paying by card with no card chosen shows "请先选择银行卡" (choose a bank card
                    // first) and ignores the key; balance mode skips this check even though
                    // bindCardId is then empty.
                    if (TransferPaytype.BANK_CARD==paymentModel&&TextUtils.isEmpty(bindCardId)) {
                        ToastUtil.showToast(
                            mActivity?.applicationContext!!, "请先选择银行卡"
                        )
                        return
                    }
                    password.text!!.append(key!!.substring(0, 1))
                    passwordCodes.add(code)
                }
                // Requires both the text and the code list to be full. The keyboard is hidden, the
                // dialog dismissed and the codes joined with semicolons, with the trailing
                // semicolon cut off. Example: codes x, y and z give "x;y;z;" and then "x;y;z".
                if (password.text!!.length == PasswordEditText.LENGTH && passwordCodes.size == PasswordEditText.LENGTH) {

                    iSafeKeyboard.visibility = View.GONE
                    payDialog.dismiss()
                    val stringBuffer = StringBuffer()
                    for (keyCode in passwordCodes) {
                        stringBuffer.append("$keyCode;")
                    }

                    // Any business code other than these four sends no request, even though the
                    // dialog has already been dismissed.
                    when (businessCode) {
                        AuthType.TRANSFER.name -> {
                            transfer(stringBuffer.toString().substring(0, stringBuffer.toString().length - 1), mActivity!!)
                        }
                        AuthType.RECHARGE.name -> {
                            deposit(stringBuffer.toString().substring(0, stringBuffer.toString().length - 1), mActivity!!)
                        }
                        AuthType.WITHHOLDING.name -> {
                            withdraw(stringBuffer.toString().substring(0, stringBuffer.toString().length - 1), mActivity!!)
                        }
                        AuthType.REDPACKET.name -> {
                            redEnvelope(stringBuffer.toString().substring(0, stringBuffer.toString().length - 1), mActivity!!)
                        }
                        else -> {
                        }
                    }


                    // Cleared after dispatch so no typed entry stays in memory for the next time
                    // the keyboard is used.
                    password.text!!.clear()
                    passwordCodes.clear()
                }
            }
        })

        // The dismiss listener gets the same field and code list, so every way of closing the
        // dialog reaches them.
        payDialog.setOnDismissListener(PayDialogDismissListener(password,passwordCodes))

        // Opens password recovery with the business code and closes the dialog without any CANCEL
        // callback.
        payDialog.window!!.findViewById<TextView>(R.id.forget_password)!!.setOnClickListener {
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, FindPasswordActivity::class.java)
                    .putExtra("businessCode", businessCode)
            )
            payDialog.dismiss()
        }
        // Constants.amount is read as hundredths. Example: "12345" becomes 12345.00, then 12345.0
        // / 100 = 123.45, shown as "¥  123.45".
        val df = DecimalFormat("0.00")
        amount.text =
            "¥  " + df.format(
                BigDecimal(Constants.amount).setScale(
                    2
                ).toDouble() / 100
            )

        // Balance only: the chooser row and its divider become INVISIBLE, keeping their space, and
        // the method returns before any card logic, so bindCardId stays empty and paymentModel
        // keeps the BALANCE set by getAllCardList.
        if (isOnlySupportBalance) {
            payDialog.window!!.findViewById<View>(R.id.choose).visibility = View.INVISIBLE
            payDialog.window!!.findViewById<View>(R.id.choose_divider).visibility = View.INVISIBLE
            return
        }

        val usableCardList = ArrayList<Card>()
        val unusableCardList = ArrayList<Card>()
        if (cardList.isNotEmpty()) {
            usableCardList.clear()
            unusableCardList.clear()
            // Only DEBIT_CARD entries become usable; credit cards go into neither list, so they do
            // not appear in the chooser.
            for (i in 0 until cardList.size) {
                // A preselected card becomes the selection, with paymentModel set to BANK_CARD;
                // the label gets the last four characters of the masked number only when it is
                // longer than four. Example: "6222****1234" gives "BankName(1234)", while a
                // four-character value leaves payCard unchanged.
                if (cardList[i].id == preselectedCardId) {
                    bindCardId = cardList[i].id ?: ""
                    imageUrl = cardList[i].bankLogo ?: ""
                    phoneNumber = cardList[i].phoneNumber ?: ""
                    paymentModel = TransferPaytype.BANK_CARD
                    if (!TextUtils.isEmpty(cardList[i].bankCardNumberDesc) && cardList[i].bankCardNumberDesc?.length!! > 4) {
                        payCard =
                            cardList[i].bankName + "(" + cardList[i].bankCardNumberDesc?.substring(
                                cardList[i].bankCardNumberDesc?.length!! - 4,
                                cardList[i].bankCardNumberDesc!!.length
                            ) + ")"
                    }
                }
                if (cardList[i].bankCardType == CardType.DEBIT_CARD) {
                    usableCardList.add(cardList[i])
                } else if (cardList[i].bankCardType == CardType.CREDIT_CARD) {
                }
            }
        }

        // Without a preselected card, transfers and red packets compare balance and amount as
        // floats. Enough balance puts a balance entry first in the usable list and selects it,
        // labelled "余额 (剩余¥x)" (balance, remaining x). Example: balance "5000" and amount "3000"
        // pass, showing 50.00 remaining.
        if (TextUtils.isEmpty(preselectedCardId)) {
            if ((businessCode == AuthType.REDPACKET.name || businessCode == AuthType.TRANSFER.name) && BigDecimal(Constants.balance).toFloat() >= BigDecimal(Constants.amount).toFloat()) {
                bindCardId = ""
                payCard = "余额" + "  " + "(剩余¥" + df.format(
                    BigDecimal(Constants.balance).setScale(
                        2
                    ).toDouble() / 100
                ) + ")"
                val balanceCard = Card()
                balanceCard.id = ""
                paymentModel = TransferPaytype.BALANCE
                balanceCard.bankLogo = CardType.BALANCE
                balanceCard.bankCardType = CardType.BALANCE
                balanceCard.bankCardNumberDesc = ""
                balanceCard.isBalanceFoot = true
                balanceCard.bankName = payCard
                usableCardList.add(0, balanceCard)
                imageUrl = CardType.BALANCE
            }

            // Not enough balance puts an "余额不足" (insufficient balance) entry first in the unusable
            // list and keeps card mode, so the chooser lists it after every usable card.
            if ((businessCode == AuthType.REDPACKET.name || businessCode == AuthType.TRANSFER.name) && BigDecimal(Constants.balance).toFloat() < BigDecimal(Constants.amount).toFloat()) {
                val balanceCard = Card()
                balanceCard.bankLogo = CardType.BALANCE
                balanceCard.bankCardType = CardType.BALANCE
                balanceCard.id = ""
                balanceCard.bankCardNumberDesc = ""
                balanceCard.bankName =
                    "余额不足" + "  " + "(剩余¥" + df.format(
                        BigDecimal(Constants.balance).setScale(
                            2
                        ).toDouble() / 100
                    ) + ")"
                unusableCardList.add(0, balanceCard)
                paymentModel = TransferPaytype.BANK_CARD
            }

            // The first usable entry becomes the selection. When the balance entry was inserted,
            // it is that entry: its id is empty, its masked number is empty so payCard keeps the
            // balance label, and imageUrl becomes the balance marker. Otherwise the first debit
            // card is selected.
            if (usableCardList.isNotEmpty()) {
                bindCardId = usableCardList[0].id ?: ""
                phoneNumber = usableCardList[0].phoneNumber ?: ""
                if (!TextUtils.isEmpty(usableCardList[0].bankCardNumberDesc) && usableCardList[0].bankCardNumberDesc?.length!! > 4) {
                    payCard =
                        usableCardList[0].bankName + "(" + usableCardList[0].bankCardNumberDesc?.substring(
                            usableCardList[0].bankCardNumberDesc?.length!! - 4, usableCardList[0].bankCardNumberDesc!!.length
                        ) + ")"
                }
                imageUrl = usableCardList[0].bankLogo ?: ""
            }
        } else {
            // With a preselected card, the balance entry is still added to the right list, but the
            // selection and paymentModel stay as the card loop set them.
            if ((businessCode == AuthType.REDPACKET.name || businessCode == AuthType.TRANSFER.name) && BigDecimal(Constants.balance).toFloat() >= BigDecimal(Constants.amount).toFloat()) {
                val balanceCard = Card()
                balanceCard.id = ""
                balanceCard.bankLogo = CardType.BALANCE
                balanceCard.bankCardType = CardType.BALANCE
                balanceCard.bankCardNumberDesc = ""
                balanceCard.isBalanceFoot = true
                balanceCard.bankName = "余额" + "  " + "(剩余¥" + df.format(
                    BigDecimal(Constants.balance).setScale(
                        2
                    ).toDouble() / 100
                ) + ")"
                usableCardList.add(0, balanceCard)
            }

            if ((businessCode == AuthType.REDPACKET.name || businessCode == AuthType.TRANSFER.name)  && BigDecimal(Constants.balance).toFloat() < BigDecimal(Constants.amount).toFloat()) {
                val balanceCard = Card()
                balanceCard.bankLogo = CardType.BALANCE
                balanceCard.bankCardType = CardType.BALANCE
                balanceCard.id = ""
                balanceCard.bankCardNumberDesc = ""
                balanceCard.bankName =
                    "余额不足" + "  " + "(剩余¥" + df.format(
                        BigDecimal(Constants.balance).setScale(
                            2
                        ).toDouble() / 100
                    ) + ")"
                unusableCardList.add(0, balanceCard)
            }
        }

        // No selection: the card text becomes a blue "新增绑卡" (add card) link that closes the dialog
        // and opens password checking for a result, with request code 100 and sourceType 1.
        if (TextUtils.isEmpty(payCard)) {
            cardText.text = "新增绑卡"
            cardText.setTextColor(Color.parseColor("#4b89ff"))
            cardText.setOnClickListener {
                payDialog.dismiss()
                mActivity?.startActivityForResult(
                    Intent(mActivity?.applicationContext, CheckPwdActivity::class.java)
                        .putExtra("sourceType", 1)
                        .putExtra("businessCode", businessCode)
                    , 100
                )
            }
        } else {
            // The icon is loaded from the remote logo, or the balance marker shows the balance
            // image, or an empty value shows the generic card icon.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (CardType.BALANCE != imageUrl) {
                    ImageLoader.load(mActivity?.applicationContext, imageUrl, iv_card)
                } else {
                    iv_card?.setImageResource(R.mipmap.yue1)
                }
            } else {
                iv_card?.setImageResource(R.mipmap.ic_card)
            }
            cardText.setTextColor(Color.parseColor("#000000"))
            cardText.text = payCard
        }

        if (!TextUtils.isEmpty(payCard)) {
            // Rebuilds cardList as usable entries then unusable ones so chooser positions match,
            // and mPosition becomes the last index whose id equals bindCardId, which is the
            // balance entry when the balance is selected.
            payDialog.window!!.findViewById<View>(R.id.choose).setOnClickListener {
                cardList.clear()
                cardList.addAll(usableCardList)
                cardList.addAll(unusableCardList)
                for ((i, card) in cardList.withIndex()) {
                    if (bindCardId == card.id) {
                        mPosition = i
                    }
                }
                chooseCard(cardText, contentView, iv_card, payDialog, businessCode,mPosition)
            }
        }
    }
    /**
     * Opens a bottom sheet of full screen width and two-thirds screen height listing cardList.
     * After 300 ms the pay dialog's content slides off to the left, and it slides back when the
     * sheet closes. Picking an entry updates the shared selection fields and the pay dialog's
     * label and icon directly.
     */
    private fun  chooseCard(
        cardText: TextView,
        parent: View,
        iv: ImageView,
        payDialog: AlertDialog,
        businessCode: String,
        currentPosition : Int
    ) {
        val chooseCardDialog = AlertDialog.Builder(mActivity!!).create()
        chooseCardDialog.show()
        parent.postDelayed({
            moveToLeft(parent)
        },300)

        chooseCardDialog.window!!.run {
            val lp = attributes
            lp.width = cardText.context.getScreenWidth()
            lp.height = cardText.context.getScreenHeight() * 2 / 3
            attributes = lp
            setWindowAnimations(R.style.LeftAnimDialogStyle)
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            setContentView(R.layout.dialog_choose_card)

        }
        chooseCardDialog.setOnDismissListener {
            enterCenter(parent)
        }

        chooseCardDialog.setCanceledOnTouchOutside(true)
        val rl_choose = chooseCardDialog.window!!.findViewById<RecyclerView>(R.id.rl)
        rl_choose.layoutManager = LinearLayoutManager(mActivity?.applicationContext)
        val adapter = ChooseCardRlAdapter(mActivity?.applicationContext!!, cardList)
        adapter.itemClickListener = object : ChooseCardRlAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, id: String,bankLogo : String, bankName: String) {
                chooseCardDialog.dismiss()
                mPosition = position
                adapter.currentPosition = mPosition
                adapter.notifyDataSetChanged()
                bindCardId = id
                if (!TextUtils.isEmpty(bankName)) {
                    payCard = bankName
                    cardText.text = payCard
                }
                // The logo marker alone decides the mode, so any entry whose logo is
                // CardType.BALANCE switches to balance payment.
                paymentModel = if (CardType.BALANCE == bankLogo){
                    TransferPaytype.BALANCE
                }else{
                    TransferPaytype.BANK_CARD
                }
                if (!TextUtils.isEmpty(bankLogo)) {
                    if (CardType.BALANCE == bankLogo) {
                        iv.setImageResource(R.mipmap.yue1)
                    } else {
                        // Unlike showPayDialog, which passes imageUrl to ImageLoader, here the
                        // logo string is decoded from Base64 and the image bytes are handed to
                        // Glide.
                        Glide.with(mActivity?.applicationContext!!).load(Base64.decode(bankLogo.toByteArray(),Base64.DEFAULT)).into(iv)
                    }
                } else {
                    iv.setImageResource(R.mipmap.ic_card)
                }
            }
        }
        rl_choose.adapter = adapter
        // Set after the adapter is attached, so the list opens with the current selection
        // highlighted.
        adapter.currentPosition = currentPosition
        chooseCardDialog.window!!.findViewById<View>(R.id.ibtn_close).setOnClickListener(ChooseCardDismissListener(chooseCardDialog))

        val add = chooseCardDialog.window!!.findViewById<View>(R.id.add)
        // Adding a card closes both dialogs and starts the same password check as the add-card
        // link, with request code 100.
        add.setOnClickListener {
            payDialog.dismiss()
            chooseCardDialog.dismiss()
            mActivity?.startActivityForResult(
                Intent(mActivity?.applicationContext, CheckPwdActivity::class.java)
                    .putExtra("sourceType", 1)
                    .putExtra("businessCode", businessCode)
                , 100
            )
        }
    }

    /**
     * Slides the view to the left by one screen width over 500 ms at constant speed; alpha runs
     * from 1 to 1, so opacity does not change.
     */
    private fun moveToLeft(v: View) {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            v, PropertyValuesHolder.ofFloat(
                "translationX", -v.context.getScreenWidth().toFloat()
            ),
            PropertyValuesHolder.ofFloat(
                "alpha", 1f, 1f
            )
        )
            .setDuration(500)
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Reverses moveToLeft, from minus one screen width back to 0 over the same 500 ms.
     */
    private fun enterCenter(v: View) {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            v, PropertyValuesHolder.ofFloat(
                "translationX", -v.context.getScreenWidth().toFloat(), 0f
            ),
            PropertyValuesHolder.ofFloat(
                "alpha", 1f, 1f
            )
        )
            .setDuration(500)
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /* 卡列表全部删除
     */
    private fun cleanCard() {
        // Clears the list and every selection field but leaves paymentModel as it is.
        cardList.clear()
        bindCardId = ""
        payCard = ""
        phoneNumber = ""
        payCard = ""
        imageUrl = ""
    }

    /* 跳转到认证页面
     * @param businessCode 业务标识
     * @param nextBusinessCode 下一步业务标识
     * @param isPassword true 是点击卡列表里的条目进行的操作,false 是余额，红包点击提交使用创建的交易
     */
    fun authSource(businessCode: String, isPassword: Boolean = true,nextBusinessCode: String = "") {
        // Asks the server which checks businessCode needs. On SUCCESS the authItems become a
        // lookup set and the flow to resume is nextBusinessCode when given, otherwise
        // businessCode. AUTH_USER opens identity authentication and flags whether AUTH_PERSON is
        // also needed; AUTH_PERSON alone opens live detection; any other items, or none, go to
        // passHandle. Example: FIRSTSET_PASSWORD with next TRANSFER and no items leads to
        // SetPwdActivity with TRANSFER.
        val authSourceStart= System.currentTimeMillis()
        RetrofitClient.getInstance()
            .create(mActivity?.applicationContext!!, WepayApi::class.java)
            .authSource(RequestBean.BusinessCode(businessCode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    authSourceTimeText = sourceName+"业务的认证来源接口的网络请求时间:"+(System.currentTimeMillis()-authSourceStart)
                    LogUtil.d(authSourceTimeText)
                    hideLoadingDialog()
                    when(it.status){
                        "SUCCESS"->{
                            if (it.authItems != null && it.authItems!!.isNotEmpty()) {
                                val map = HashMap<String, String>()
                                for (authItem in it.authItems!!) {
                                    map[authItem] = authItem
                                }
                                val code = if (!TextUtils.isEmpty(nextBusinessCode)) nextBusinessCode else businessCode

                                if (map.containsKey("AUTH_USER")) {
                                    //跳转到认证页面
                                    mActivity?.startActivity(
                                        Intent(mActivity?.applicationContext, AuthenticationActivity::class.java)
                                            .putExtra("toolBarTitle", "身份认证")
                                            .putExtra("businessCode", code)
                                            .putExtra("currentBusinessCode", businessCode)
                                            .putExtra("isPassword", isPassword)
                                            .putExtra("isLiveDetect", map.containsKey("AUTH_PERSON"))
                                    )
                                } else if (map.containsKey("AUTH_PERSON")) {
                                    //跳转到活体检测
                                    goLiveDetect(code, businessCode,isPassword)
                                } else {
                                    //跳转到对应页面
                                    passHandle(businessCode, isPassword,nextBusinessCode)
                                }
                            } else {
                                //跳转到对应页面
                                passHandle(businessCode,isPassword,nextBusinessCode)
                            }
                        }
                        else -> {
                            // A non-SUCCESS status shows the server's cause in a one-button
                            // dialog; walletPayCallback is not called.
                            Alert2ChooseDialog().showMessage(mActivity, it.cause, "", "确定")
                        }
                    }

                },
                object : ExternalFlowable(mActivity!!) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        // Errors use ExternalFlowable's own handling and hide the loading dialog
                        // without reporting to walletPayCallback.
                        super.accept(t)
                        hideLoadingDialog()
                    }
                })
    }

    /* 跳转到活体检测页面
     * @param code 业务标识
     * @param businessCode 当前业务标识
     */
    private fun goLiveDetect(code: String, businessCode: String, isPassword: Boolean) {
        // Constants.biopsy 0 selects FaceActivity and any other value selects HtcjActivity;
        // setBiopsy sets it.
        val liveDetectClass = if (Constants.biopsy == 0) FaceActivity::class.java else HtcjActivity::class.java
        mActivity?.startActivity(
            Intent(mActivity?.applicationContext, liveDetectClass)
                .putExtra("toolBarTitle", "活体认证")
                .putExtra("businessCode", code)
                .putExtra("currentBusinessCode", businessCode)
                .putExtra("isPassword", isPassword)
        )
    }

    /* 跳转到充值页面
     * @param pwd 密码
     * @param mActivity 当前activity
     */
    private fun deposit(pwd: String, mActivity: Activity) {
        // Top-up sends token, card id and the joined key codes without paymentModel, so it is
        // always by card. Errors are reported as CANCEL with the handler's message, unlike the
        // FAIL used by the other three payment requests.
        val api = RetrofitClient.getInstance()
            .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.deposit(RequestBean.Withdraw(Constants.token, bindCardId, pwd))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DepositResultConsumer(this, mActivity),
                object : ExternalFlowable(mActivity) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        walletPayCallback.callback(AuthType.RECHARGE.name, Status.CANCEL, getMMsg())
                    }
                })
    }

    /* 跳转到转账页面
     *  @param pwd 密码
     *  @param mActivity 当前activity
     */
    private fun transfer(pwd: String, mActivity: Activity) {
        // Transfers send paymentModel, so a balance transfer goes out with an empty card id and
        // BALANCE.
        val api = RetrofitClient.getInstance()
            .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.transfer(
                RequestBean.Transfer(
                    Constants.token,
                    bindCardId,
                    pwd,
                    paymentModel
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                TransferResultConsumer(this, mActivity),
                object : ExternalFlowable(mActivity) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        walletPayCallback.callback(AuthType.TRANSFER.name, Status.FAIL, getMMsg())
                    }
                })
    }

    /* 跳转到提现页面
     * @param pwd 密码
     * @param mActivity 当前activity
     */
    private fun withdraw(pwd: String, mActivity: Activity) {
        // Withdrawals always go to the chosen card; errors report FAIL with the throwable's
        // message.
        val api = RetrofitClient.getInstance()
            .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.withdraw(RequestBean.Withdraw(Constants.token, bindCardId, pwd))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                WithdrawResultConsumer(this, mActivity),
                object : ExternalFlowable(mActivity) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        walletPayCallback.callback(AuthType.WITHHOLDING.name, Status.FAIL, t.message)
                    }
                })
    }

    /* 跳转到红包页面
     *  @param pwd 密码
     *  @param mActivity 当前activity
     */
    private fun redEnvelope(pwd: String, mActivity: Activity) {
        // Red packets use the same request body as transfers, including paymentModel.
        val api = RetrofitClient.getInstance()
            .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.redEnvelope(
                RequestBean.Transfer(
                    Constants.token,
                    bindCardId,
                    pwd,
                    paymentModel
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RedEnvelopeResultConsumer(this, mActivity),
                object : ExternalFlowable(mActivity) {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        walletPayCallback.callback(AuthType.REDPACKET.name, Status.FAIL, t.message)
                    }
                })
    }

    /*  非正常(直接跳转)的流程处理
     * @param businessCode 业务标识
     * @param isPassword true 是点击卡列表里的条目进行的操作,false 是余额，红包点击提交使用创建的交易
     */
    fun passHandle(businessCode: String, isPassword: Boolean = true,nextBusinessCode: String = "") {
        // Routes a code that needs no further server check: certificate install and first password
        // setup resume at nextBusinessCode, the safety and card-list pages receive the evoke start
        // time, and the four payment businesses open the card list with nothing preselected. Any
        // other code does nothing and makes no callback.
        if (AuthType.VERIFY_CERT.name == businessCode) {
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, CertificateActivity::class.java)
                    .putExtra("toolBarTitle", "安装数字证书")
                    .putExtra("currentBusinessCode", AuthType.VERIFY_CERT.name)
                    .putExtra("businessCode", nextBusinessCode)
                    .putExtra("isPassword", isPassword)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else if (AuthType.FIRSTSET_PASSWORD.name == businessCode) {
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, SetPwdActivity::class.java)
                    .putExtra("businessCode", nextBusinessCode)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else if (AuthType.ACCESS_SAFETY.name == businessCode) {
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, SettingActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("startTime", start)
            )
        } else if (AuthType.ACCESS_CARDlIST.name == businessCode) {
            mActivity?.startActivity(
                Intent(mActivity?.applicationContext, BankCardActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("startTime", start)
            )
        } else if (AuthType.TRANSFER.name == businessCode || AuthType.RECHARGE.name == businessCode || AuthType.WITHHOLDING.name == businessCode || AuthType.REDPACKET.name == businessCode) {

            getAllCardList(businessCode,"")
        }
    }

    /**
     * Rebuilds initFile's path from the given wallet id and this context's Android ID and deletes
     * that file. It returns true and clears the cached keys whenever the file is absent
     * afterwards, including when it never existed; it returns false if the file survives. mkdirs
     * may create the directory even though only the file is removed.
     */
    fun deleteCer(context: Context,merchantId:String,walletId:String):Boolean {
        val file =
            File(File(Environment.getExternalStorageDirectory().path).toString() + "/" + SHA256Utils.getSHA256StrJava(
                "pay_sdk"
            ) + SHA256Utils.getSHA256StrJava("wallet_" + walletId + "_sdk"))
        file.mkdirs()
        val fileName = SHA256Utils.getSHA256StrJava("samplepay_" + SystemUtils.getAndroidId(
            context) + "sdk")
        val noWallet = File(file.absolutePath + "/"+ fileName)
        noWallet.delete()
        if (!noWallet.exists()) {
            Constants.privateKey = ""
            Constants.rsaPublicKey = ""
            return true
        }

        return false
    }

    /*  设置钱包签名的方式
     * @param isRandomKeyboard 是否是随机键盘签名，false是证书签名，true 是随机键盘签名
     */
    fun setIsRandomKeyboard(isRandomKeyboard: Boolean) {
        // Only stored in Constants; false selects certificate signing and true the random
        // keyboard.
        Constants.isRandomKeyboard = isRandomKeyboard
    }

    /*  设置只支持余额的业务类型
     * @param isOnlySupportBalance 只支持余额，true只显示余额，false显示全部
     * @param sourceList 单独支持余额的业务集合
     */
    fun setOnlySupportBalance(isOnlySupportBalance: Boolean, sourceList:  ArrayList<String>) {
        // getAllCardList reads both values: the balance-only dialog is used only when the flag is
        // true and the business appears in the list.
        Constants.isOnlySupportBalance = isOnlySupportBalance
        Constants.balanceOnlySources = sourceList
    }

    fun setBiopsy(biopsy: Int) {
        Constants.biopsy = biopsy
    }

    /*  设置UI色
     * @param buttonColor 设置UI色
     * @param toolBarColor 设置背景色
     */
    fun setColor(buttonColor: String, toolBarColor: String) {
        // Both colour strings are only stored in Constants.
        Constants.buttonColor = buttonColor
        Constants.toolBarColor = toolBarColor
    }

    /*  设置网络环境
     * @param environment qa:测试接口，pro:正式环境
     */
    fun setEnvironment(environment: String = "qa") {
        // qa, uat, dev and pro each set the base URL and both agreement URLs; any unrecognised
        // name behaves like pro. Call this before init, since init copies the base URL into the
        // request config.
        when (environment) {
            "qa" -> {
                //测试环境
                Constants.baseUrl = "https://qa-api.samplepay.example/"
                Constants.privacyPolicyUrl = "https://qa-merchant.samplepay.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://qa-merchant.samplepay.example/agreement/serviceAgreement.html"
            }
            "uat" -> {
                //测试环境
                Constants.baseUrl = "https://uat-api.samplepay.example/"
                Constants.privacyPolicyUrl = "https://uat-merchant.samplepay.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://uat-merchant.samplepay.example/agreement/serviceAgreement.html"
            }
            "dev" -> {
                //开发环境
                Constants.baseUrl = "https://dev-api.samplegroup.example/"
                Constants.privacyPolicyUrl = "https://dev-merchant.samplepay.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://dev-merchant.samplepay.example/agreement/serviceAgreement.html"
            }
            "local" -> {
                //本机环境：钱包服务的地址取自设置 wepay.baseUrl
                Constants.baseUrl = System.getProperty("wepay.baseUrl", Constants.baseUrl)
            }
            "pro" -> {
                //正式环境
                Constants.baseUrl = "https://api.samplepay.example/"
                Constants.privacyPolicyUrl = "https://merchant.samplepay.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://merchant.samplepay.example/agreement/serviceAgreement.html"
            }

            else -> {
                //正式环境
                Constants.baseUrl = "https://api.samplepay.example/"
                Constants.privacyPolicyUrl = "https://merchant.samplepay.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://merchant.samplepay.example/agreement/serviceAgreement.html"
            }
        }
    }

    fun getSdkVersion(): String {
        return "1.0.33"
    }

    fun getEvokeTime(): String {
        // Joins the five timing texts with newlines; a step that never ran leaves a blank line in
        // its place.
        return validateTokenTimeText + "\n" + authSourceTimeText + "\n" + walletQueryTimeText + "\n" + cardListTimeText + "\n" + payDialogTimeText
    }
    /**
     * Receives the business code, a Status value (this class sends FAIL and CANCEL) and a message;
     * it is the only way results reach the host.
     */
    interface WalletPayCallback {
        fun callback(source: String?,status: String?,errorMessage: String?)
    }
    /**
     * Receives the client and server values whenever the token response does not match the wallet
     * id or business code.
     */
    interface LogCallback {
        fun log(message: String)
    }

    /*  显示请求弹框
     * @param mActivity 当前页面
     */
    internal fun showLoadingDialog(mActivity: Activity?) {
        // The parameter shadows the field; a null or destroyed activity skips the dialog entirely.
        if (mActivity != null) {
            if (mActivity.isDestroyed) {
                return
            }
        } else {
            return
        }
        // The dialog is created only once, on whichever activity first gets here, and reused
        // afterwards.
        if (mDialog == null) {
            mDialog = LoadingDialog(mActivity)
        }
        // Showing an already visible dialog is skipped, so nested requests share one spinner and
        // the first hide removes it.
        if (null != mDialog && !mDialog!!.isShowing) {
            mDialog!!.show()
        }
    }

    /*  隐藏请求弹框
     */
    internal fun hideLoadingDialog() {
        // Checks the field mActivity, not the activity the dialog was built on, before dismissing.
        if (null == mActivity) {
            return
        }
        if ((mActivity as  Activity).isDestroyed) {
            return
        }

        if (null != mDialog && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }
}
