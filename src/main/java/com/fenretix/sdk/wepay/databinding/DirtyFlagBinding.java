package com.fenretix.sdk.wepay.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * What the hand-written bindings share, as generated ones do: a dirty flag that invalidateAll and
 * changes of the observed fields set, and that each binding's executeBindings clears.
 */
public abstract class DirtyFlagBinding extends ViewDataBinding {
    protected boolean mDirty;

    protected DirtyFlagBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any observed field change marks the binding dirty; returning true asks for a rebind.
        mDirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No BR variables are handled; models come in only through the typed setters.
        return false;
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        // requestRebind schedules executeBindings rather than running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }
}
