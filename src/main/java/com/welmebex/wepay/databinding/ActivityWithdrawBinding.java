/*
 * Binds the withdraw layout to a WithdrawModel both ways: typing and taps on all and sure go into
 * the model, and executeBindings copies the model's observable texts and click state back into the
 * views. setData registers the model's seven observables and marks everything for rebinding.
 */
package com.welmebex.wepay.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.fenretix.sdk.wepay.databinding.DirtyFlagBinding;

import com.welmebex.wepay.R;
import com.welmebex.wepay.ui.viewModel.WithdrawModel;

/** Binding of layout activity_withdraw to a WithdrawModel (written as the generated one would be). */
public class ActivityWithdrawBinding extends DirtyFlagBinding {
    public final TextView availableAmount;
    public final EditText amount;
    public final TextView all;
    public final TextView fee;
    public final TextView hint;
    public final Button sure;
    private WithdrawModel mData;

    public ActivityWithdrawBinding(Object bindingComponent, View root) {
        // The 7 is the number of observable slots, matching the seven fields setData registers at
        // indices 0 to 6.
        super(bindingComponent, root, 7);
        availableAmount = root.findViewById(R.id.available_amount);
        amount = root.findViewById(R.id.amount);
        all = root.findViewById(R.id.all);
        fee = root.findViewById(R.id.fee);
        hint = root.findViewById(R.id.hint);
        sure = root.findViewById(R.id.sure);
        setRootTag(root);
        amount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Typed text reaches the model's amount only while a model is set; before setData
                // it is ignored.
                if (mData != null) mData.getAmount().set(s.toString());
            }
        });
        all.setOnClickListener(v -> { if (mData != null) mData.all(v); });
        sure.setOnClickListener(v -> { if (mData != null) mData.sure(v); });
    }

    public WithdrawModel getData() {
        return mData;
    }

    public void setData(WithdrawModel data) {
        mData = data;
        // With null data every slot gets null in place of the old model's field.
        Observable[] fields = data == null ? new Observable[7] : new Observable[] {data.getAmount(),
                data.getAvailableAmountText(), data.getFee(), data.getHintText(), data.getArrivalAmountText(),
                data.isClick(), data.getArrivalAmount()};
        for (int i = 0; i < fields.length; i++) updateRegistration(i, fields[i]);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        WithdrawModel d = mData;
        if (d == null) return;
        String typed = d.getAmount().get();
        // Writes the model's amount back only when it differs from the field; otherwise setText
        // would fire afterTextChanged again and move the cursor on every rebinding.
        if (typed != null && !typed.equals(amount.getText().toString())) {
            amount.setText(typed);
            // Puts the cursor after the last character of the new text.
            amount.setSelection(amount.length());
        }
        availableAmount.setText(d.getAvailableAmountText().get());
        fee.setText(d.getFee().get());
        hint.setText(d.getHintText().get());
        sure.setText(d.getArrivalAmountText().get());
        // The button stays enabled while isClick is false or null and is disabled only when it is
        // true.
        sure.setEnabled(!Boolean.TRUE.equals(d.isClick().get()));
    }
}
