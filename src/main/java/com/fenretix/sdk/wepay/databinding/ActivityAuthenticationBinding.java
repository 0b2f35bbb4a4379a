/*
 * Binds the authentication screen to an AuthenticationModel. The constructor finds the views,
 * hooks two-way text for the id number and SMS code and click listeners for send and install, each
 * reading mData when the event fires, then asks for a rebind. executeBindings re-registers the
 * three observable fields and copies their values into the views.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.ui.viewModel.AuthenticationModel;

/**
 * Binding of activity_authentication: data.name shown; the id number and SMS code two-way with
 * data.idNum and data.msgCode; `send` calls data.send, `install` calls data.sure.
 */
public class ActivityAuthenticationBinding extends DirtyFlagBinding {
    @NonNull
    public final TextView name;
    @NonNull
    public final EditText edIdNum;
    @NonNull
    public final EditText msgCode;
    @NonNull
    public final Button send;
    @NonNull
    public final Button install;
    @NonNull
    public final ImageView iv;
    private AuthenticationModel mData;

    public ActivityAuthenticationBinding(DataBindingComponent component, View root) {
        // 3 matches the observer slots 0–2 used in executeBindings.
        super(component, root, 3);
        name = root.findViewById(R.id.name);
        edIdNum = root.findViewById(R.id.ed_id_num);
        msgCode = root.findViewById(R.id.msg_code);
        send = root.findViewById(R.id.send);
        install = root.findViewById(R.id.install);
        // iv is looked up for callers; no binding here reads or writes it.
        iv = root.findViewById(R.id.iv);
        setRootTag(root);
        // The lambdas read mData when text changes, so they follow whatever model setData set
        // last.
        BindingSupport.twoWay(edIdNum, () -> mData == null ? null : mData.getIdNum());
        BindingSupport.twoWay(msgCode, () -> mData == null ? null : mData.getMsgCode());
        send.setOnClickListener(v -> {
            if (mData != null) {
                mData.send(v);
            }
        });
        install.setOnClickListener(v -> {
            if (mData != null) {
                mData.sure(v);
            }
        });
        // Asks for a first bind; until setData is called the fields are null and the views keep
        // their layout text.
        invalidateAll();
    }

    public void setData(AuthenticationModel data) {
        mData = data;
        invalidateAll();
    }

    public AuthenticationModel getData() {
        return mData;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before reading, so a change during this pass asks for another
        // rebind.
        mDirty = false;
        ObservableField<String> nameField = mData == null ? null : mData.getName();
        ObservableField<String> idField = mData == null ? null : mData.getIdNum();
        ObservableField<String> codeField = mData == null ? null : mData.getMsgCode();
        // Re-registering moves each slot's observer to the current model's field, dropping the old
        // one.
        updateRegistration(0, nameField);
        updateRegistration(1, idField);
        updateRegistration(2, codeField);
        // Null fields leave the view's text unchanged.
        if (nameField != null) {
            BindingSupport.setText(name, nameField.get());
        }
        if (idField != null) {
            BindingSupport.setText(edIdNum, idField.get());
        }
        if (codeField != null) {
            BindingSupport.setText(msgCode, codeField.get());
        }
    }
}
