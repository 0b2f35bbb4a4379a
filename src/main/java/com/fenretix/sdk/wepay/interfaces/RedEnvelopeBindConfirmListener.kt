/*
 * Confirm handler that starts CheckPwdActivity for a result, using request code 100 and passing
 * sourceType 1 and businessCode REDPACKET. The result comes back to the parent consumer's activity
 * through onActivityResult.
 */
package com.fenretix.sdk.wepay.interfaces

import android.content.Intent

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

class RedEnvelopeBindConfirmListener(private val parent: RedEnvelopeResultConsumer) : Alert2ChooseDialog.OnConfirmClickListener {

    override fun confirm(result: String) {
        parent.activity.startActivityForResult(Intent(parent.activity.applicationContext, CheckPwdActivity::class.java).putExtra("sourceType", 1).putExtra("businessCode", AuthType.REDPACKET.name), 100)
    }
}
