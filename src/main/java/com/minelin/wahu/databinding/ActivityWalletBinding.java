/*
 * Connects the wallet screen's views to a WalletModel. The constructor finds the views and routes
 * each button's taps to the model's handler of the same name. setData swaps the model, passes its
 * amount to updateRegistration and calls invalidateAll. executeBindings then copies the model's
 * current amount into the amount text.
 */
package com.minelin.wahu.databinding;

import android.view.View;
import android.widget.TextView;

import com.fenretix.sdk.wepay.databinding.DirtyFlagBinding;

import com.minelin.wahu.R;
import com.minelin.wahu.ui.me.webox.viewmodel.WalletModel;

/** Binding of layout activity_wallet to a WalletModel (written as the generated one would be). */
public class ActivityWalletBinding extends DirtyFlagBinding {
    public final TextView amount;
    private WalletModel mData;

    public ActivityWalletBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 1);
        amount = root.findViewById(R.id.amount);
        setRootTag(root);
        // Each listener reads mData when tapped, not when it is set. So taps before setData or
        // after setData(null) do nothing, and a later model takes over without new listeners.
        root.findViewById(R.id.recharge).setOnClickListener(v -> { if (mData != null) mData.recharge(v); });
        root.findViewById(R.id.withdraw).setOnClickListener(v -> { if (mData != null) mData.withdraw(v); });
        root.findViewById(R.id.account).setOnClickListener(v -> { if (mData != null) mData.account(v); });
        root.findViewById(R.id.bill).setOnClickListener(v -> { if (mData != null) mData.bill(v); });
        root.findViewById(R.id.red_packet).setOnClickListener(v -> { if (mData != null) mData.redPacket(v); });
        root.findViewById(R.id.my_card).setOnClickListener(v -> { if (mData != null) mData.myCard(v); });
        root.findViewById(R.id.settings).setOnClickListener(v -> { if (mData != null) mData.settings(v); });
    }

    public WalletModel getData() {
        return mData;
    }

    public void setData(WalletModel data) {
        mData = data;
        // A null model passes null here instead of reading an amount from it.
        updateRegistration(0, data == null ? null : data.getAmount());
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        // With no model the text is left as it last was.
        if (mData != null) amount.setText(mData.getAmount().get());
    }
}
