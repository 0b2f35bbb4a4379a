/*
 * Lets the user set or reset the chat background for the friend whose id arrives in the host
 * activity's intent. The photo and camera options launch SetChatBackConfirmActivity with the
 * friend id and a source code of 1 or 2, then wait for its result; a RESULT_OK answer closes the
 * host activity. The clean option writes the marker "reset" under two preference keys built from
 * the friend and login user ids. mFriendId is filled by initData from onActivityCreated; if it is
 * still null on a click, a null extra is sent and the reset key uses the login user alone.
 */
package com.minelin.wahu.ui.message.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.minelin.wahu.MyApplication
import com.minelin.wahu.R
import com.minelin.wahu.ui.base.EasyFragment
import com.minelin.wahu.ui.message.SetChatBackConfirmActivity
import com.minelin.wahu.util.PreferenceUtils
import com.minelin.wahu.util.ToastUtil

class SetChatBackFragment : EasyFragment(), View.OnClickListener {

    private lateinit var mPhotoView: View
    private lateinit var mCameraView: View
    private lateinit var mCleanView: View
    /**
     * Friend id from the host intent's "userId" extra; null or empty makes the reset key depend on
     * the login user only.
     */
    private var mFriendId: String? = null

    override fun inflateLayoutId(): Int {
        return R.layout.fragment_set_chat_back
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPhotoView = findViewById(R.id.set_chat_back_by_photo)
        mPhotoView.setOnClickListener(this)
        mCameraView = findViewById(R.id.set_chat_back_by_camera)
        mCameraView.setOnClickListener(this)
        mCleanView = findViewById(R.id.clean_chat_back)
        mCleanView.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?, createView: Boolean) {
        initData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.set_chat_back_by_photo -> {
                val intent = Intent(context, SetChatBackConfirmActivity::class.java)
                intent.putExtra("userId", mFriendId)
                // Source code 1 tells the confirm screen which picker to use; the camera branch
                // sends 2 with otherwise identical extras.
                intent.putExtra("pick_image_source", 1)
                startActivityForResult(intent, REQUEST_CODE_SET_CHAT_BACK_CONFIRM)
            }

            R.id.set_chat_back_by_camera -> {
                val intent = Intent(context, SetChatBackConfirmActivity::class.java)
                intent.putExtra("userId", mFriendId)
                intent.putExtra("pick_image_source", 2)
                startActivityForResult(intent, REQUEST_CODE_SET_CHAT_BACK_CONFIRM)
            }

            R.id.clean_chat_back -> {
                // Key suffix example: friend "42" and login user "7" give "427", while no friend
                // gives just "7", so per-friend and default backgrounds use separate keys.
                val userId =
                    if (TextUtils.isEmpty(mFriendId)) MyApplication.getLoginUserId()
                    else mFriendId + MyApplication.getLoginUserId()
                PreferenceUtils.putString(
                    context,
                    "chat_background_path" + userId,
                    "reset"
                ) //恢复默认
                // Both the path key and the background key get the same marker, so either one read
                // later sees the reset.
                PreferenceUtils.putString(
                    context,
                    "chat_background" + userId,
                    "reset"
                )
                ToastUtil.showToast(R.string.clean_chat_back_successful)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result closes the host activity; a cancelled confirm leaves this screen
        // open for another choice.
        if (requestCode == REQUEST_CODE_SET_CHAT_BACK_CONFIRM && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    fun initData() {
        // Reads the host activity's launch intent; with no activity or no intent, mFriendId stays
        // null.
        activity?.intent?.also {
            mFriendId = it.getStringExtra("userId")
        }
    }


    companion object {
        /**
         * Request code shared by both pick branches and matched in onActivityResult.
         */
        const val REQUEST_CODE_SET_CHAT_BACK_CONFIRM = 3841
    }
}
