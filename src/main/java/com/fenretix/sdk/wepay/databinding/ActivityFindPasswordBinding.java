package com.fenretix.sdk.wepay.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.fenretix.sdk.wepay.R;

/** Binding of activity_find_password: the id-number field, two-way with idNum. */
public class ActivityFindPasswordBinding extends ViewDataBinding {
    @NonNull
    public final EditText idNumView;
    private ObservableField<String> mIdNum;
    private boolean mDirty;

    public ActivityFindPasswordBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        idNumView = root.findViewById(R.id.id_num);
        setRootTag(root);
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
        updateRegistration(0, mIdNum);
        if (mIdNum != null) {
            BindingSupport.setText(idNumView, mIdNum.get());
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
