/*
 * Static helpers for the soft keyboard, plus a backspace for a chat field that deletes a whole
 * "[...]" tag in one step rather than only its last character.
 */
package com.minelin.wahu.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputManager {
	
	public static InputMethodManager getImm(Context context) {
		return (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public static void hideImm(Context context,View v) {
		InputMethodManager imm = getImm(context);
		// Hides the keyboard only while the input method is active; flags 0 means no special hide
		// behaviour.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	public static void backSpaceChatEdit(EditText editText) {
		String text = editText.getText().toString();
		int lastPosition = 0;
		// The deletion point is the cursor when the field has focus, otherwise the end of the
		// text.
		if (editText.hasFocus()) {
			lastPosition = editText.getSelectionStart();
		} else {
			lastPosition = text.length();
		}

		// Nothing is deleted for empty text or a cursor at position 0.
		if (!TextUtils.isEmpty(text) && lastPosition > 0) {

			StringBuilder stringBuilder = new StringBuilder(
					text.substring(0, lastPosition));
			// A trailing "]" closes a "[...]" tag, which is deleted as a whole
			if (stringBuilder
					.substring(lastPosition - 1, lastPosition)
					.equals("]") && stringBuilder.lastIndexOf("[") >= 0) {
				// Example "hi[smile]" with the cursor at 9: the last "[" before the cursor is at
				// 2, so range 2 to 9 is removed, leaving "hi".
				int index = stringBuilder.lastIndexOf("[");
				editText.getText().delete(index, lastPosition);
			} else {
				editText.getText().delete(lastPosition - 1, lastPosition);
			}
		}
	}
}
