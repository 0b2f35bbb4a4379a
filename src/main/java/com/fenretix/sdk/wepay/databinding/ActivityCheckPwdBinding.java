/*
 * Binds the check-password screen to a CheckPwdViewModel. The password view's text is two-way with
 * the model's password field. When the view reports a finished entry, that is passed to the
 * model's onPasswordComplete. Both hooks read mData when they fire, so they follow the model set
 * last.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText;
import com.fenretix.sdk.wepay.ui.viewModel.CheckPwdViewModel;

/** Binding of activity_check_pwd: the password boxes, two-way with data.password; a full entry goes to data.onPasswordComplete. */
public class ActivityCheckPwdBinding extends DirtyFlagBinding {
    @NonNull
    public final PasswordEditText password;
    private CheckPwdViewModel mData;

    public ActivityCheckPwdBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        password = root.findViewById(R.id.password);
        setRootTag(root);
        // Writes typed digits into the current model's password field; nothing happens before
        // setData.
        BindingSupport.twoWay(password, () -> mData == null ? null : mData.getPassword());
        // Finished entries before setData are dropped.
        password.setOnPasswordCompleteListener((view, pwd) -> {
            if (mData != null) {
                mData.onPasswordComplete(view, pwd);
            }
        });
        invalidateAll();
    }

    public void setData(CheckPwdViewModel data) {
        mData = data;
        invalidateAll();
    }

    public CheckPwdViewModel getData() {
        return mData;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        ObservableField<String> field = mData == null ? null : mData.getPassword();
        // Observes the current model's password field so that clearing it in the model clears the
        // view; null drops the observer.
        updateRegistration(0, field);
        if (field != null) {
            BindingSupport.setText(password, field.get());
        }
    }
}
