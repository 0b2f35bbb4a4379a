/*
 * Shows a withdrawal screen. It binds a WithdrawModel, fills in the available balance from the
 * "amount" intent extra and a fee hint built from Constants, and limits the amount field to two
 * decimals. Each edit recomputes the fee and arrival amount and writes them into the model's
 * observable fields for the layout. fetchData writes through binding, so nothing reaches the model
 * until setContentView has set it.
 */
package com.welmebex.wepay.ui.activity

import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.constant.Constants
import com.welmebex.wepay.databinding.ActivityWithdrawBinding
import com.welmebex.wepay.ui.viewModel.WithdrawModel
import java.math.BigDecimal
import java.text.DecimalFormat

class WithdrawActivity : BaseActivity() {
    /**
     * Null until setContentView runs, and every later access uses safe calls, so model writes are
     * skipped while it is null.
     */
    var binding: ActivityWithdrawBinding? = null
    override fun setContentView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_withdraw)
    }

    override fun initActionBar() {
        findViewById<Toolbar>(R.id.toolbar).title = "提现"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun fetchData() {
        binding?.data = WithdrawModel(this)
        // The extra is parsed with BigDecimal, so a missing or non-numeric value throws here.
        binding?.data?.availableAmountText?.set("可用余额：${BigDecimal(intent.getStringExtra("amount"))}")
        // Uses the same rate and fixed fee constants as the calculation in afterTextChanged.
        binding?.data?.hintText?.set("提示：\n1：充值部分提现手续费为提现金额*${BigDecimal(Constants.transferRate).toDouble()}%+${
            BigDecimal(
                Constants.transferExtraFee
            ).toDouble()
        }元支付通道费")
        findViewById<AppCompatEditText>(R.id.amount).filters = arrayOf(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                //1. 对输入第一个字符是"."的过滤
                if (source.toString() == "." && dstart == 0 && dend == 0) {
                    // A leading "." is rewritten with a "0" in front, and the cursor is placed
                    // after the dot.
                    findViewById<AppCompatEditText>(R.id.amount).setText("0" + source + dest)
                    findViewById<AppCompatEditText>(R.id.amount).setSelection(2)
                }
                //只保留两位小数的控制
                if (dest.toString().indexOf(".") != -1) {
                    if (dest?.length!! - dest.toString()
                            .indexOf(".") > 2 && dest.length - dstart < 3
                    ) {
                        return ""
                    }
                }
                return null
            }
        })
        findViewById<AppCompatEditText>(R.id.amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty input clears the fee and resets the button text.
                if (TextUtils.isEmpty(s.toString())){
                    binding?.data?.fee?.set("")
                    binding?.data?.arrivalAmountText?.set("下一步")
                    return
                }
                // Parse failures, such as a lone ".", are swallowed and leave the previous fee and
                // arrival text.
                try {
                    val df = DecimalFormat("0.00")
                    // With a rate of 0.6 and a fixed fee of 2, an input of 100 gives 100 / 100 *
                    // 0.6 + 2 = 2.60.
                    val feeDouble =
                        BigDecimal(s.toString()).divide(BigDecimal(100)).multiply(
                            BigDecimal(
                                Constants.transferRate
                            )
                        ).add(BigDecimal(Constants.transferExtraFee)).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toDouble()

                    val inputDouble = BigDecimal(s.toString()).toDouble()
                    // Continuing the example, 100 - 2.60 = 97.40.
                    val arrivalDouble = BigDecimal(inputDouble - feeDouble)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                    binding?.data?.arrivalAmount?.set("${arrivalDouble}")
                    // A fee larger than the input is shown as 0.00, but arrivalAmount keeps the
                    // negative value.
                    if (arrivalDouble<0){
                        binding?.data?.arrivalAmountText?.set("下一步（实际到账金额：${df.format(0L)} 元)")
                    }else{
                        binding?.data?.arrivalAmountText?.set("下一步（实际到账金额：${df.format(arrivalDouble)} 元)")
                    }
                    binding?.data?.fee?.set("手续费：${df.format(feeDouble)}")
                } catch (e: Exception) {

                }
            }

        })
    }
}
