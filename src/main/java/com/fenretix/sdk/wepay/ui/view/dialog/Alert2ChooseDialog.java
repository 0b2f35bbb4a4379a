package com.fenretix.sdk.wepay.ui.view.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with a left (cancel) and a right (confirm) button; an empty left label hides the left
 * button. Each button closes the dialog and then calls its listener with the button's label. The
 * listeners may be set after {@link #showMessage}: they are read when a button is tapped.
 * Written in Java so that both {@code confirm(String)} and {@code confirm(String?)} overrides
 * compile in Kotlin.
 */
public class Alert2ChooseDialog {

    public interface OnCancelClickListener {
        void cancel(String str);
    }

    public interface OnConfirmClickListener {
        void confirm(String str);
    }

    private OnCancelClickListener onCancelClickListener;
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * The method name stands as it is spelled; callers use that spelling.
     */
    public void setOnCancleClickListener(OnCancelClickListener listener) {
        onCancelClickListener = listener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        onConfirmClickListener = listener;
    }

    public void showMessage(Activity activity, String message, final String left, final String right) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(right, (dialog, which) -> {
                    // Dismissed first, so the dialog is closed even if the listener throws.
                    dialog.dismiss();
                    if (onConfirmClickListener != null) {
                        onConfirmClickListener.confirm(right);
                    }
                });
        // A null or an empty left label both leave out the left button.
        if (!TextUtils.isEmpty(left)) {
            builder.setNegativeButton(left, (dialog, which) -> {
                dialog.dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.cancel(left);
                }
            });
        }
        builder.show();
    }
}
