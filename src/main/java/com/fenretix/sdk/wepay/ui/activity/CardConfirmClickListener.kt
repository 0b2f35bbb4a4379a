/*
 * On confirm, opens CheckPwdActivity with sourceType 3 and the id of the card at the stored
 * position in the activity's `data`, so the password check applies to that card.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent

import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class CardConfirmClickListener(val longClickListener: CardItemLongClickListener, val position: Int) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(buttonLabel: String?) {
        longClickListener.activity.startActivity(Intent(longClickListener.activity.applicationContext, CheckPwdActivity::class.java)
                .putExtra("sourceType", 3).putExtra("isBankCardActivity", true).putExtra("bindCardId",
                        longClickListener.activity.data[position].id))

    }

}
