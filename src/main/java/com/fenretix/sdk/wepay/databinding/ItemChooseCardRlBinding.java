/*
 * Holds the views and the Card of one row in the pay dialog's card chooser. It extends
 * ViewDataBinding directly with no dirty flag, so it never binds anything itself. The adapter
 * fills the views, and the row's card is only stored and returned.
 */
package com.fenretix.sdk.wepay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.net.bean.Card;

/** Binding of item_choose_card_rl (a row of the pay dialog's card chooser); the adapter fills the views, the row's card is held. */
public class ItemChooseCardRlBinding extends ViewDataBinding {
    @NonNull
    public final ImageView head;
    @NonNull
    public final TextView name;
    @NonNull
    public final View rl;
    @NonNull
    public final ImageView right;
    private Card mData;

    public ItemChooseCardRlBinding(DataBindingComponent component, View root) {
        // Zero observer slots and, unlike the other bindings, no invalidateAll afterwards.
        super(component, root, 0);
        head = root.findViewById(R.id.head);
        name = root.findViewById(R.id.name);
        rl = root.findViewById(R.id.rl);
        right = root.findViewById(R.id.right);
        setRootTag(root);
    }

    @NonNull
    public static ItemChooseCardRlBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent; the caller attaches the row.
        return new ItemChooseCardRlBinding(null, inflater.inflate(R.layout.item_choose_card_rl, null, false));
    }

    public void setData(Card data) {
        // Only stores the card; no rebind is asked for, so the views change only when the adapter
        // sets them.
        mData = data;
    }

    public Card getData() {
        return mData;
    }

    /**
     * No bindings run; the adapter fills head, name, rl and right.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False: no field is observed, so no change can mark this binding dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so pending-binding execution has nothing to run for this row.
        return false;
    }
}
