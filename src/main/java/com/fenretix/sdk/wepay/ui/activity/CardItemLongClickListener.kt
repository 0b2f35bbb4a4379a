package com.fenretix.sdk.wepay.ui.activity

import android.view.View

import com.fenretix.sdk.wepay.ui.adapter.AbsRVAdapter
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

/** A long press on a card asks whether to unbind it; confirming goes on through CardConfirmClickListener. */
class CardItemLongClickListener(val activity: BankCardActivity) : AbsRVAdapter.OnItemLongClickListener {

    override fun onItemLongClick(view: View, position: Int): Boolean {
        val dialog = Alert2ChooseDialog()
        dialog.showMessage(activity, "确定解绑该银行卡吗？", "取消", "解绑")
        dialog.setOnConfirmClickListener(CardConfirmClickListener(this, position))
        // Returning true consumes the long press, so the row's ordinary click does not also fire.
        return true
    }
}
