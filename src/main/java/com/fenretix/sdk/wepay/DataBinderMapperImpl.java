/*
 * Maps this module's layout ids to their hand-written binding classes, so DataBindingUtil can bind
 * them. Only single-root layouts are handled. For eight layouts the matching binding is built on
 * the given root view; for every other id null is returned. The tag lookup and the id-to-name
 * lookup return 0 and null.
 */
package com.fenretix.sdk.wepay;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenretix.sdk.wepay.databinding.ActivityAddBankBinding;
import com.fenretix.sdk.wepay.databinding.ActivityAuthenticationBinding;
import com.fenretix.sdk.wepay.databinding.ActivityAuthenticationPhoneBinding;
import com.fenretix.sdk.wepay.databinding.ActivityCheckPwdBinding;
import com.fenretix.sdk.wepay.databinding.ActivityFindPasswordBinding;
import com.fenretix.sdk.wepay.databinding.ActivitySetPwdBinding;
import com.fenretix.sdk.wepay.databinding.ItemCardRlBinding;
import com.fenretix.sdk.wepay.databinding.ItemChooseCardRlBinding;

/** The SDK's layouts with a binding, as DataBindingUtil asks for them by layout id. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Compares ids in turn, because R.layout ids are not guaranteed to be constants in a
        // library module and so cannot be switch cases.
        if (layoutId == R.layout.activity_add_bank) {
            return new ActivityAddBankBinding(component, view);
        } else if (layoutId == R.layout.activity_authentication) {
            return new ActivityAuthenticationBinding(component, view);
        } else if (layoutId == R.layout.activity_authentication_phone) {
            return new ActivityAuthenticationPhoneBinding(component, view);
        } else if (layoutId == R.layout.activity_check_pwd) {
            return new ActivityCheckPwdBinding(component, view);
        } else if (layoutId == R.layout.activity_find_password) {
            return new ActivityFindPasswordBinding(component, view);
        } else if (layoutId == R.layout.activity_set_pwd) {
            return new ActivitySetPwdBinding(component, view);
        } else if (layoutId == R.layout.item_card_rl) {
            return new ItemCardRlBinding(component, view);
        } else if (layoutId == R.layout.item_choose_card_rl) {
            return new ItemChooseCardRlBinding(component, view);
        }
        // Null tells the merged mapper that this module does not own the layout, so it can ask the
        // next registered mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root layouts are not supported; null is returned for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for every tag, so no layout is found by its tag here.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No binding-resource ids are named; null for every id.
        return null;
    }
}
