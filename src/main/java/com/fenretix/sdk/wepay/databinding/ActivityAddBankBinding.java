/*
 * Binds the add-bank-card screen to an AddBankCardModel. The constructor finds the views, hooks
 * two-way text and click listeners that read mData at event time, and then asks for a rebind.
 * executeBindings re-registers the model's four observable fields and copies their values into the
 * views. The add button's enabled state combines the non-observable check flag with the model's
 * isClick field.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.ui.viewModel.AddBankCardModel;

/**
 * Binding of activity_add_bank: data.name shown; card number and phone two-way with
 * data.bankName1 and data.phone; the agreement links call data.look and data.service; `add`
 * calls data.sure and is enabled while the agreement is checked and no submit runs
 * (check && !data.isClick).
 */
public class ActivityAddBankBinding extends DirtyFlagBinding {
    @NonNull
    public final TextView name;
    @NonNull
    public final EditText cardNumber;
    @NonNull
    public final EditText phone;
    @NonNull
    public final TextView look;
    @NonNull
    public final TextView service;
    @NonNull
    public final Button add;
    private AddBankCardModel mData;
    private boolean mCheck;

    public ActivityAddBankBinding(DataBindingComponent component, View root) {
        // 4 matches the observer slots 0–3 registered in executeBindings.
        super(component, root, 4);
        name = root.findViewById(R.id.name);
        cardNumber = root.findViewById(R.id.card_number);
        phone = root.findViewById(R.id.phone);
        look = root.findViewById(R.id.look);
        service = root.findViewById(R.id.service);
        add = root.findViewById(R.id.add);
        setRootTag(root);
        // The lambda reads mData when text changes, so typing before setData writes nowhere, and
        // typing after it reaches the current model's field.
        BindingSupport.twoWay(cardNumber, () -> mData == null ? null : mData.getBankName1());
        BindingSupport.twoWay(phone, () -> mData == null ? null : mData.getPhone());
        // Clicks before setData do nothing, not throw.
        look.setOnClickListener(v -> {
            if (mData != null) {
                mData.look(v);
            }
        });
        service.setOnClickListener(v -> {
            if (mData != null) {
                mData.service(v);
            }
        });
        add.setOnClickListener(v -> {
            if (mData != null) {
                mData.sure(v);
            }
        });
        // Asks for a first bind, which shows nothing from the model until setData supplies one.
        invalidateAll();
    }

    public void setData(AddBankCardModel data) {
        mData = data;
        invalidateAll();
    }

    public AddBankCardModel getData() {
        return mData;
    }

    public void setCheck(boolean check) {
        mCheck = check;
        // mCheck is a plain boolean with no observer, so each change must ask for a rebind to
        // update the button.
        invalidateAll();
    }

    public boolean getCheck() {
        return mCheck;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared first, so a field change during this pass marks the binding dirty
        // again rather than being lost.
        mDirty = false;
        ObservableField<String> nameField = mData == null ? null : mData.getName();
        ObservableField<String> cardField = mData == null ? null : mData.getBankName1();
        ObservableField<String> phoneField = mData == null ? null : mData.getPhone();
        ObservableField<Boolean> clickField = mData == null ? null : mData.isClick();
        // Each slot drops its old field's observer and watches the new one, or none when it is
        // null, so swapping the model stops updates from the old one.
        updateRegistration(0, nameField);
        updateRegistration(1, cardField);
        updateRegistration(2, phoneField);
        updateRegistration(3, clickField);
        // A null field leaves the view's text as it was rather than clearing it.
        if (nameField != null) {
            BindingSupport.setText(name, nameField.get());
        }
        if (cardField != null) {
            BindingSupport.setText(cardNumber, cardField.get());
        }
        if (phoneField != null) {
            BindingSupport.setText(phone, phoneField.get());
        }
        // Example: check true and isClick TRUE gives disabled; check true with isClick null or
        // FALSE gives enabled; check false always gives disabled.
        add.setEnabled(mCheck && !(clickField != null && Boolean.TRUE.equals(clickField.get())));
    }
}
