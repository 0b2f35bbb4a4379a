/*
 * Lets the user set a chat background. onCreate at once launches the gallery picker or the camera
 * for a new file in the app's private chat_back folder. onActivityResult fills that file and
 * previews it. The confirm button stores the file's path in the preferences, while cancel or a
 * failed pick deletes the file. mImageFile is shared by all three steps, so onCreate must run
 * first. The activity's result tells the caller whether a background was set.
 */
package com.minelin.wahu.ui.message

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider

import com.minelin.wahu.MyApplication
import com.minelin.wahu.R
import com.minelin.wahu.ui.base.BaseActivity
import com.minelin.wahu.util.PreferenceUtils
import java.io.File

/**
 * Gets a picture from the photos ("pick_image_source" 1) or the camera (2), shows it, and on
 * confirm keeps it as the chat background of "userId" (the user's own when absent).
 */
class SetChatBackConfirmActivity : BaseActivity(), View.OnClickListener {

    private var mFriendId: String? = null
    private lateinit var mImageFile: File
    private lateinit var mPreview: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_chat_back_confirm)
        mPreview = findViewById(R.id.chat_back_preview)
        findViewById<View>(R.id.chat_back_confirm).setOnClickListener(this)
        findViewById<View>(R.id.chat_back_cancel).setOnClickListener(this)
        mFriendId = intent.getStringExtra("userId")
        // Private storage needs no storage permission, and the millisecond timestamp gives each
        // attempt its own file name.
        val dir = File(filesDir, "chat_back")
        dir.mkdirs()
        mImageFile = File(dir, "chat_back_" + System.currentTimeMillis() + ".jpg")
        // Any value other than 2, including a missing extra, opens the gallery.
        if (intent.getIntExtra("pick_image_source", 1) == 2) {
            // The camera app cannot reach private files by path, so it gets a content URI from the
            // FileProvider along with a write grant.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", mImageFile)
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(camera, REQUEST_CODE_CAMERA)
        } else {
            val pick = Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(pick, REQUEST_CODE_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        // Backing out of either app, or a pick that returns no URI, ends this screen as cancelled
        // and deletes the unused file.
        if (resultCode != Activity.RESULT_OK || (requestCode == REQUEST_CODE_PICK && picked == null)) {
            cancel()
            return
        }
        // A picked photo is copied, so the background stays readable without the picker's grant;
        // the camera has already written into mImageFile.
        if (requestCode == REQUEST_CODE_PICK) {
            contentResolver.openInputStream(picked!!)!!.use { input ->
                mImageFile.outputStream().use { input.copyTo(it) }
            }
        }
        // decodeFile returns null for an unreadable or empty file, which leaves the preview blank.
        mPreview.setImageBitmap(BitmapFactory.decodeFile(mImageFile.path))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chat_back_confirm -> {
                // The same keys SetChatBackFragment's reset writes: the friend id followed by the
                // login user id, or the login user id alone.
                val userId =
                    if (TextUtils.isEmpty(mFriendId)) MyApplication.getLoginUserId()
                    else mFriendId + MyApplication.getLoginUserId()
                // Both keys get the same absolute path. For example, friend "7" and login user "3"
                // write chat_background_path73 and chat_background73.
                PreferenceUtils.putString(this, "chat_background_path$userId", mImageFile.absolutePath)
                PreferenceUtils.putString(this, "chat_background$userId", mImageFile.absolutePath)
                setResult(Activity.RESULT_OK)
                finish()
            }

            R.id.chat_back_cancel -> cancel()
        }
    }

    private fun cancel() {
        // The file may be empty or may never have been created (no photo taken); in that case
        // delete just returns false.
        mImageFile.delete()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        const val REQUEST_CODE_PICK = 1
        const val REQUEST_CODE_CAMERA = 2
    }
}
