/*
 * Keeps an amount field to a form like "12.34": at most two digits after the point, "0" prepended
 * to a lone ".", and a leading 0 followed only by ".". Each correction calls setText, which runs
 * onTextChanged again with the corrected text.
 */
package com.minelin.wahu.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputChangeListener implements TextWatcher{
	//输入转账金额
	private EditText editRecharge;

	public InputChangeListener(EditText editRecharge) {
		super();
		this.editRecharge = editRecharge;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		CharSequence  temp=s;

		//小数点后最多2位数
		if (temp.toString().contains(".")){
			// Example "12.345": length 6, point at 2, so 6 - 1 - 2 = 3 > 2 and the text is cut to
			// "12.34".
			if (temp.length()-1 - temp.toString().indexOf(".") > 2) {
				temp=temp.toString().subSequence(0, temp.toString().indexOf(".") + 3);
				editRecharge.setText(temp);
				editRecharge.setSelection(temp.length());
			}
		}

		//以小数点开头时在前面补0
		if (temp.toString().trim().equals(".")) {
			temp="0"+temp;
			editRecharge.setText(temp);
			editRecharge.setSelection(2);
		}

		//第一位为0时后面只能是小数点
		if (temp.toString().startsWith("0")
				&& temp.toString().trim().length()>1) {
			if (!temp.toString().substring(1, 2).equals(".")) {
				// Example "05" becomes "0" with the cursor after it.
				editRecharge.setText(temp.subSequence(0, 1));
				editRecharge.setSelection(1);
				return;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}
}
