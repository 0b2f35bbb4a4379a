/*
 * Click handler that dismisses the AlertDialog given at construction, whatever view was clicked,
 * even null.
 */
package com.fenretix.sdk.wepay.interfaces

import android.view.View

import androidx.appcompat.app.AlertDialog

class ChooseCardDismissListener(private val optionDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        optionDialog.dismiss()
    }
}
