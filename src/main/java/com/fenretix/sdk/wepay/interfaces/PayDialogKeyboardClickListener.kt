/*
 * Click handler that focuses the password field and makes the keyboard view visible. Both
 * constructor arguments are nullable but forced with !!, so a null one throws on click.
 */
package com.fenretix.sdk.wepay.interfaces

import android.view.View

import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText

class PayDialogKeyboardClickListener(private val password: PasswordEditText?, private val keyboard: KeyboardView?) : View.OnClickListener {

    override fun onClick(view: View) {
        password!!.requestFocus()
        keyboard!!.visibility = View.VISIBLE
    }
}
