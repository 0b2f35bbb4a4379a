/*
 * Maps layout ids to hand-written bindings: the withdraw layout gets ActivityWithdrawBinding and
 * the wallet layout from the other package gets ActivityWalletBinding.
 */
package com.welmebex.wepay;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minelin.wahu.databinding.ActivityWalletBinding;
import com.welmebex.wepay.databinding.ActivityWithdrawBinding;

/** The host wallet's layouts with a binding (the withdraw screen and the app's wallet screen). */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_withdraw) {
            return new ActivityWithdrawBinding(component, view);
        } else if (layoutId == com.minelin.wahu.R.layout.activity_wallet) {
            return new ActivityWalletBinding(component, view);
        }
        // Any other layout id yields null.
        return null;
    }

    /**
     * The multi-root variant, the tag lookup and the id naming return null or 0 for every input,
     * so only the two single-root layouts above can be bound.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
