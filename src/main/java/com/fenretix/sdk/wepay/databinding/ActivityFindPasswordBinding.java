/*
 * Binds the find-password id-number field to an ObservableField that the screen passes in. Typed
 * text goes back to it, and executeBindings observes it and shows its value.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.fenretix.sdk.wepay.R;

/** Binding of activity_find_password: the id-number field, two-way with idNum. */
public class ActivityFindPasswordBinding extends DirtyFlagBinding {
    @NonNull
    public final EditText idNumView;
    private ObservableField<String> mIdNum;

    public ActivityFindPasswordBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        idNumView = root.findViewById(R.id.id_num);
        setRootTag(root);
        // Reads mIdNum at typing time, so text typed before setIdNum goes nowhere.
        BindingSupport.twoWay(idNumView, () -> mIdNum);
        invalidateAll();
    }

    public void setIdNum(ObservableField<String> idNum) {
        mIdNum = idNum;
        invalidateAll();
    }

    public ObservableField<String> getIdNum() {
        return mIdNum;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        // Slot 0 follows the current field, and a null field leaves the view's text as it is.
        updateRegistration(0, mIdNum);
        if (mIdNum != null) {
            BindingSupport.setText(idNumView, mIdNum.get());
        }
    }
}
