/*
 * Binds the SMS-code field of the phone authentication screen to an ObservableField that the
 * screen passes in. The text watcher writes typed text back to the current field, and
 * executeBindings observes that field and shows its value. The isSend field is only stored and
 * returned.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;

/** Binding of activity_authentication_phone: the SMS-code field, two-way with msgCode; isSend is held for the screen. */
public class ActivityAuthenticationPhoneBinding extends DirtyFlagBinding {
    @NonNull
    public final EditText msgCodeView;
    private ObservableField<String> mMsgCode;
    private ObservableField<Boolean> mIsSend;

    public ActivityAuthenticationPhoneBinding(DataBindingComponent component, View root) {
        // One observer slot, used for mMsgCode.
        super(component, root, 1);
        msgCodeView = root.findViewById(R.id.msg_code);
        setRootTag(root);
        // The lambda returns mMsgCode at typing time, so a later setMsgCode redirects typed text
        // to the new field.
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
        // Unlike setMsgCode, this neither asks for a rebind nor registers an observer;
        // executeBindings never reads the value.
        mIsSend = isSend;
    }

    public ObservableField<Boolean> getIsSend() {
        return mIsSend;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        // Slot 0 moves its observer to the current field, or drops it when null.
        updateRegistration(0, mMsgCode);
        if (mMsgCode != null) {
            BindingSupport.setText(msgCodeView, mMsgCode.get());
        }
    }
}
