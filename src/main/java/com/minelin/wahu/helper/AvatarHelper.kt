/*
 * Builds avatar URLs on the chat server's file server and loads them into image views with Glide,
 * through one shared instance.
 */
package com.minelin.wahu.helper

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.minelin.wahu.MyApplication
import com.minelin.wahu.ui.base.AppConfig

/**
 * Users' avatars on the file server: downloadUrl + "avatar/o/<userId>.jpg" (original) or
 * "avatar/t/<userId>.jpg" (thumb).
 */
class AvatarHelper {

    fun displayAvatar(userId: String?, imageView: ImageView, isThumb: Boolean) {
        Glide.with(imageView.context).load(getAvatarUrl(userId, isThumb)).into(imageView)
    }

    companion object {
        private val instance = AvatarHelper()

        @JvmStatic
        fun getInstance(): AvatarHelper = instance

        /**
         * Null when there is no user id.
         */
        @JvmStatic
        fun getAvatarUrl(userId: String?, isThumb: Boolean): String? {
            if (TextUtils.isEmpty(userId)) {
                return null
            }
            // The base URL is read from the preferences on each call, so a changed server setting
            // applies at once. For example, base B, user id 42 and a thumb give B +
            // "avatar/t/42.jpg".
            return AppConfig.fromSettings(MyApplication.getInstance()).downloadUrl +
                "avatar/" + (if (isThumb) "t/" else "o/") + userId + ".jpg"
        }
    }
}
