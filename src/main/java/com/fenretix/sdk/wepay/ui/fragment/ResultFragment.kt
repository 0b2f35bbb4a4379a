/*
 * Drives the face-liveness step of the payment flow: the start button first obtains storage and
 * camera permission, then the host activity launches SilentLivenessActivity. When the fragment
 * resumes, it reads the captured image from SilentLivenessImageHolder, shows it, and uploads it
 * Base64-encoded to authPerson. The loading dialog stays up until the reply. Success passes the
 * two business codes read from the host intent to WalletPay.passHandle and finishes the host,
 * while a refusal or error re-enables the button for a retry. The host must be a BaseActivity, and
 * the pending upload is disposed with the view.
 */
package com.fenretix.sdk.wepay.ui.fragment

import a.a.a.a.a.b.Base64Util
import a.a.a.a.b.Constants

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.CircleImageView
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.gs.utils.DisplayUtils
import com.sensetime.liveness.silent.SilentLivenessActivity
import com.sensetime.liveness.silent.SilentLivenessImageHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ResultFragment : AbstractFragment() {
    val EXTRA_STATE = "extra_state"
    private var mResultImageView //显示结果图片
            : ImageView? = null
    private var mButtonView //开始按钮
            : TextView? = null
    private var mFaceImageView //显示人脸图片
            : ImageView? = null
    private var currentBusinessCode = ""
    private var businessCode = ""
    private var upload: Disposable? = null


    /**
     * 启动检测页面
     */
    private fun startLivenessActivity() {
        val activity = activity
        if (activity != null) {
            // The request goes through the activity, not the fragment, so the result arrives at
            // the activity; this fragment learns the outcome only by reading the image holder in
            // onResume.
            activity.startActivityForResult(
                Intent(getActivity(), SilentLivenessActivity::class.java),
                0
            )
        }
        // Blocks a second launch while detection is open; onResume re-enables it when no image is
        // held.
        mButtonView?.isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_result_page, container, false)
        mResultImageView = view.findViewById<CircleImageView>(R.id.img_result)
        mFaceImageView = view.findViewById<ImageView>(R.id.img_face)
        // Throws if the fragment is detached or the host intent is missing. A missing extra
        // becomes "".
        currentBusinessCode = activity?.intent!!.getStringExtra("currentBusinessCode") ?: ""
        val tvResult = view.findViewById<TextView>(R.id.tv_result)
        // Color.parseColor throws IllegalArgumentException if Constants.buttonColor is not a valid
        // color string.
        tvResult.setTextColor(Color.parseColor(Constants.buttonColor))

        businessCode = activity?.intent!!.getStringExtra("businessCode") ?: ""
        mButtonView = view.findViewById<TextView>(R.id.btn_start)
        mButtonView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Below API 23 permissions are granted at install time, so detection starts at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    var permissions: MutableList<String>? = null
                    val activity = activity
                    // With no attached activity the safe call yields null, and null !=
                    // PERMISSION_GRANTED is true, so the permission is still added to the request.
                    if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissions = ArrayList()
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    if (activity?.checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (permissions == null) {
                            permissions = ArrayList()
                        }
                        permissions.add(Manifest.permission.CAMERA)
                    }
                    if (permissions != null) {
                        // Request code 0 is the one matched in onRequestPermissionsResult;
                        // detection resumes from there.
                        requestPermissions(permissions.toTypedArray(), 0)
                        return
                    }
                }
                startLivenessActivity()
            }
        })
        return view
    }

    override fun onDestroyView() {
        // Cancels an upload still in flight, so its callbacks do not touch the button or host
        // after the view is gone.
        upload?.dispose()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 0) {
            // Detection starts only when every permission asked for was granted; a cancelled
            // request (no results) counts as refused.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                startLivenessActivity()
            } else {
                Toast.makeText(activity, R.string.txt_error_permission, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 显示检测结果
     */
    override fun onResume() {
        super.onResume()
        //获取人脸检测结果
        val bytes = SilentLivenessImageHolder.getImageData()
        //重置按钮状态
        if (mButtonView != null) {
            // Runs on every resume, including the first, so the button shows the retry text. It
            // stays disabled while a held image is uploaded, until a failed upload re-enables it;
            // with no image held it is live at once.
            mButtonView!!.setText(R.string.txt_detect_again)
        }
        if (mButtonView != null) {
            mButtonView!!.isEnabled = bytes.isEmpty()
        }
        LogUtil.d("图片大小:" + bytes.size)
        // An empty array means no liveness image is held, so no upload happens.
        if (bytes.isNotEmpty()) {
            val bitmap =
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            //显示原图
            if (mResultImageView != null) {
                mResultImageView!!.setImageBitmap(bitmap)
            }
            var faceRect = SilentLivenessImageHolder.getFaceRect()
            // Clamps the face rectangle to the bitmap. For example, a rect of (-10, 20, 700, 500)
            // on a 640x480 image gives left 0, top 20, width 640 and height 460.
            var left = faceRect.left
            if (left < 0) {
                left = 0
            }
            var top = faceRect.top
            if (top < 0) {
                top = 0
            }
            var width =
                (if (faceRect.right > bitmap.width) bitmap.width else faceRect.right) - left
            var height =
                (if (faceRect.bottom > bitmap.height) bitmap.height else faceRect.bottom) - top
            //裁剪人脸特写
            val image = Bitmap.createBitmap(bitmap, left, top, width, height)
            // Throws ClassCastException if the host is not a BaseActivity, and a detached fragment
            // fails here too.
            val baseActivity = activity as BaseActivity
            baseActivity.showLoadingDialog()
            // The full captured image is sent, not the cropped face; the request runs on the IO
            // scheduler and the callbacks run on the main thread.
            upload = RetrofitClient.getInstance()
                .create(baseActivity.applicationContext, WepayApi::class.java)
                .authPerson(
                    RequestBean.AuthPerson(
                        Base64Util.encode(bytes)
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Beans.AuthUser> {
                    @Throws(Exception::class)
                    override fun accept(authUser: Beans.AuthUser) {
                        // Both the request status and the authentication status must be exactly
                        // "SUCCESS"; anything else, including null, takes the refusal branch.
                        if ("SUCCESS" == authUser.status && "SUCCESS" == authUser.authStatus) {
                            val walletPay = WalletPay.getInstance()
                            LogUtil.d("currentBusinessCode:$currentBusinessCode")
                            LogUtil.d("businessCode:$businessCode")
                            baseActivity.hideLoadingDialog()
                            // The second argument is false only for "FIRSTSET_PASSWORD", so any
                            // other current code, including an empty one, passes true.
                            walletPay.passHandle(
                                currentBusinessCode,
                                currentBusinessCode != "FIRSTSET_PASSWORD",
                                businessCode
                            )
                            baseActivity.finish()
                        } else {
                            if (mButtonView != null) {
                                mButtonView!!.isEnabled = true
                            }
                            baseActivity.hideLoadingDialog()
                            // Shows the server's cause text with a single confirm button; the
                            // other button text is empty.
                            Alert2ChooseDialog().showMessage(
                                baseActivity,
                                authUser.cause,
                                "",
                                "确定"
                            )
                        }
                    }
                }, object : FailedFlowable(baseActivity) {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        // After the shared failure handling, the button is re-enabled so the user
                        // can run detection again.
                        super.accept(throwable)
                        if (mButtonView != null) {
                            mButtonView!!.isEnabled = true
                        }
                    }
                })

        }
    }

    /**
     * 转为圆形Bitmap
     *
     * @param bitmap
     * @return
     */
    fun toRoundBitmap(bitmap: Bitmap): Bitmap {
        // Produces a circular image of 265 dp square: an anti-aliased circle is drawn, then the
        // scaled bitmap is drawn with SRC_IN, so only pixels inside the circle survive and the
        // corners stay transparent.
        val dpSize = DisplayUtils.dp2px(context, 265f)
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, dpSize, dpSize, true)
        val output = Bitmap.createBitmap(dpSize, dpSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Centre and radius are both half the side, so for a 600 px side the circle sits at (300,
        // 300) with radius 300 and touches all four edges.
        canvas.drawCircle(
            dpSize / 2f,
            dpSize / 2f,
            dpSize / 2f,
            paint
        )
        // Clears the anti-alias flag so the bitmap draw uses only the SRC_IN mode; the circle's
        // edge was already smoothed in the first pass.
        paint.reset()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(scaledBitmap, 0f, 0f, paint)
        return output
    }
}
