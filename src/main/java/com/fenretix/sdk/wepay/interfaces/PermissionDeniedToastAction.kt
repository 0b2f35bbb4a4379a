/*
 * AndPermission action that calls hasAlwaysDeniedPermission on the fixed pair of external-storage
 * read and write permissions and, if it returns true, shows a short toast saying that blocked
 * features won't work. The permissions list handed to onAction is ignored.
 */
package com.fenretix.sdk.wepay.interfaces

import android.Manifest
import android.app.Activity
import android.widget.Toast

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class PermissionDeniedToastAction(private val activity: Activity) : Action {

    override fun onAction(permissions: MutableList<String>?) {
        if (AndPermission.hasAlwaysDeniedPermission(activity.applicationContext, arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            Toast.makeText(activity.applicationContext, "部分功能被禁止，被禁止的功能将无法使用", Toast.LENGTH_SHORT).show()
        }
    }
}
