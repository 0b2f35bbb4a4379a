/*
 * Handles the result of a password check as an RxJava Consumer: on success it routes by the view
 * model's type, and on failure it shows a dialog with the server's cause. Success needs both
 * status and safeStatus to equal "SUCCESS"; any other pair goes to the error branch. Type 1 opens
 * AddBankCardActivity and type 2 opens SetPwdActivity, and each then finishes the current screen;
 * type 3 hands off to viewModel.unbind. All state is reached through task.viewModel and its
 * mActivity, read fresh on each call.
 */
package com.fenretix.sdk.wepay.ui.viewModel

import android.content.Intent
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

class CheckPasswordConsumer(val task: PasswordCompleteTask) : Consumer<Beans.CheckPassword> {
    override fun accept(data: Beans.CheckPassword) {
        // For example, status "SUCCESS" with any other safeStatus falls through to the dialog path
        // below.
        if (data.status == "SUCCESS" && "SUCCESS" == data.safeStatus) {
            // Types outside 1, 2 and 3 match no branch, so nothing is started or hidden for them.
            when (task.viewModel.type) {
                1 -> {
                    task.viewModel.mActivity.hideLoadingDialog()
                    // businessCode and isBankCardActivity are copied from the current activity's
                    // intent, so the next screen gets the same context.
                    val intent =
                        Intent(task.viewModel.mActivity.applicationContext, AddBankCardActivity::class.java)
                            .putExtra("toolBarTitle", "添加银行卡")
                            .putExtra(
                                "businessCode",
                                task.viewModel.mActivity.intent.getStringExtra("businessCode"),
                            )
                            .putExtra(
                                "isBankCardActivity",
                                task.viewModel.mActivity.intent.getBooleanExtra("isBankCardActivity", false)
                            )
                    task.viewModel.mActivity.startActivity(intent)
                    // The current screen is finished after the start call, so back navigation
                    // skips the password screen.
                    task.viewModel.mActivity.finish()
                }

                2 -> {
                    task.viewModel.mActivity.hideLoadingDialog()
                    // A source of "update" is what SetPwdViewModel checks after a successful save
                    // to open ResultActivity.
                    val intent = Intent(task.viewModel.mActivity.applicationContext, SetPwdActivity::class.java).putExtra(
                        "source",
                        "update",
                    )
                    task.viewModel.mActivity.startActivity(intent)
                    task.viewModel.mActivity.finish()
                }

                3 -> {
                    // This branch does not hide the loading dialog itself.
                    task.viewModel.unbind()
                }
            }
        } else {
            task.viewModel.mActivity.hideLoadingDialog()
            // A null or empty cause is replaced by a fixed fallback message.
            val cause = if (!TextUtils.isEmpty(data.cause)) data.cause else "未知异常"
            val dialog = Alert2ChooseDialog()
            // Only this error code gets a two-button dialog with a confirm listener; every other
            // code gets a dialog with no listener.
            if ("EJ0000302" == data.code) {
                dialog.showMessage(
                    task.viewModel.mActivity,
                    cause,
                    "重试",
                    "忘记密码",
                )
                dialog.setOnConfirmClickListener(object : Alert2ChooseDialog.OnConfirmClickListener {
                    // buttonLabel is ignored, so any confirm callback opens FindPasswordActivity
                    // with isForgetPassword and isAuth set to true. The current activity stays
                    // open.
                    override fun confirm(buttonLabel: String?) {
                        val intentFind = Intent(
                            task.viewModel.mActivity.applicationContext,
                            FindPasswordActivity::class.java,
                        ).putExtra(
                            "businessCode",
                            task.viewModel.mActivity.intent.getStringExtra("businessCode"),
                        )
                            .putExtra(
                                "isForgetPassword",
                                true,
                            )
                            .putExtra("isAuth", true)
                        task.viewModel.mActivity.startActivity(intentFind)
                    }
                })
            } else {
                dialog.showMessage(
                    task.viewModel.mActivity,
                    cause,
                    "",
                    "确定",
                )
            }
        }
    }
}
