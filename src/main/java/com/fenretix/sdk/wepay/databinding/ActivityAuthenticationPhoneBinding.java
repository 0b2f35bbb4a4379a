package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.fenretix.sdk.wepay.R;

/** Binding of activity_authentication_phone: the SMS-code field, two-way with msgCode; isSend is held for the screen. */
public class ActivityAuthenticationPhoneBinding extends ViewDataBinding {
    @NonNull
    public final EditText msgCodeView;
    private ObservableField<String> mMsgCode;
    private ObservableField<Boolean> mIsSend;
    private boolean mDirty;

    public ActivityAuthenticationPhoneBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        msgCodeView = root.findViewById(R.id.msg_code);
        setRootTag(root);
        BindingSupport.twoWay(msgCodeView, () -> mMsgCode);
        invalidateAll();
    }

    public void setMsgCode(ObservableField<String> msgCode) {
        mMsgCode = msgCode;
        invalidateAll();
    }

    public ObservableField<String> getMsgCode() {
        return mMsgCode;
    }

    public void setIsSend(ObservableField<Boolean> isSend) {
        mIsSend = isSend;
    }

    public ObservableField<Boolean> getIsSend() {
        return mIsSend;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        updateRegistration(0, mMsgCode);
        if (mMsgCode != null) {
            BindingSupport.setText(msgCodeView, mMsgCode.get());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        mDirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }
}
