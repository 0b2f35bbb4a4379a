/*
 * Binds one row of the card list to a Card. Only the bank name is copied into the name view; the
 * other views are exposed for the adapter to fill. With no observed fields, the row changes only
 * when setData is called again.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.net.bean.Card;

/** Binding of item_card_rl (a row of the card list): data.bankName shown in `name`. */
public class ItemCardRlBinding extends DirtyFlagBinding {
    @NonNull
    public final ImageView iv;
    @NonNull
    public final View bg;
    @NonNull
    public final TextView name;
    @NonNull
    public final TextView type;
    @NonNull
    public final TextView cardNumber;
    private Card mData;

    public ItemCardRlBinding(DataBindingComponent component, View root) {
        // Zero observer slots: nothing in the Card is watched.
        super(component, root, 0);
        iv = root.findViewById(R.id.iv);
        bg = root.findViewById(R.id.bg);
        name = root.findViewById(R.id.name);
        type = root.findViewById(R.id.type);
        cardNumber = root.findViewById(R.id.card_number);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ItemCardRlBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the adapter or caller attaches the row.
        return new ItemCardRlBinding(null, inflater.inflate(R.layout.item_card_rl, null, false));
    }

    public void setData(Card data) {
        mData = data;
        invalidateAll();
    }

    public Card getData() {
        return mData;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        // A null card leaves the name as it was. iv, bg, type and cardNumber are never set here.
        if (mData != null) {
            BindingSupport.setText(name, mData.getBankName());
        }
    }
}
