/*
 * Dismiss handler that empties the password field's text and the given list when the dialog
 * closes. Both are forced with !!, so a null argument throws at dismiss time.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.DialogInterface

import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText

class PayDialogDismissListener(private val password: PasswordEditText?, private val list: ArrayList<*>?) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        password!!.text!!.clear()
        list!!.clear()
    }
}
