/*
 * Binds the set-password screen to a SetPwdViewModel. The password view is two-way with the
 * model's password field, and a finished entry goes to onPasswordComplete. executeBindings
 * observes the password, message and error fields and copies them into the views. Listeners read
 * mData when they fire, so they follow the model set last.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText;
import com.fenretix.sdk.wepay.ui.viewModel.SetPwdViewModel;

/**
 * Binding of activity_set_pwd: data.message and data.errorMsg shown, the password boxes two-way
 * with data.password; a full entry goes to data.onPasswordComplete.
 */
public class ActivitySetPwdBinding extends DirtyFlagBinding {
    @NonNull
    public final PasswordEditText password;
    @NonNull
    public final TextView message;
    @NonNull
    public final TextView errorMsg;
    private SetPwdViewModel mData;

    public ActivitySetPwdBinding(DataBindingComponent component, View root) {
        // 3 slots: password, message and error message, in that order in executeBindings.
        super(component, root, 3);
        password = root.findViewById(R.id.password);
        message = root.findViewById(R.id.message);
        errorMsg = root.findViewById(R.id.error_msg);
        setRootTag(root);
        BindingSupport.twoWay(password, () -> mData == null ? null : mData.getPassword());
        // Finished entries before setData are dropped.
        password.setOnPasswordCompleteListener((view, pwd) -> {
            if (mData != null) {
                mData.onPasswordComplete(view, pwd);
            }
        });
        invalidateAll();
    }

    public void setData(SetPwdViewModel data) {
        mData = data;
        invalidateAll();
    }

    public SetPwdViewModel getData() {
        return mData;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        ObservableField<String> pwd = mData == null ? null : mData.getPassword();
        ObservableField<String> msg = mData == null ? null : mData.getMessage();
        ObservableField<String> error = mData == null ? null : mData.getErrorMsg();
        // Each slot moves its observer to the current model's field, so the model can reset the
        // password or change either message and the view follows.
        updateRegistration(0, pwd);
        updateRegistration(1, msg);
        updateRegistration(2, error);
        // Null fields leave the matching view's text as it was.
        if (pwd != null) {
            BindingSupport.setText(password, pwd.get());
        }
        if (msg != null) {
            BindingSupport.setText(message, msg.get());
        }
        if (error != null) {
            BindingSupport.setText(errorMsg, error.get());
        }
    }
}
