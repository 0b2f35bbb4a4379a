package com.fenretix.sdk.wepay.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.ObservableField;

/** What the data-binding adapters would do for the hand-written bindings: set text, and two-way text. */
final class BindingSupport {

    interface FieldSource {
        ObservableField<String> get();
    }

    private BindingSupport() {
    }

    /** Sets the text only when it differs, so a two-way binding does not loop. */
    static void setText(TextView view, CharSequence text) {
        // null compares as empty, so a null value over an empty view makes no setText call.
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }

    /** Typed text goes back into the field the source names at that moment. */
    static void twoWay(TextView view, final FieldSource source) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The source is asked on every change, so the watcher follows a model set later.
                ObservableField<String> field = source.get();
                // Skipping an equal value keeps set, then setText, then afterTextChanged from
                // looping.
                if (field != null && !TextUtils.equals(field.get(), s)) {
                    // toString takes the text as it is now; the Editable itself goes on changing.
                    field.set(s.toString());
                }
            }
        });
    }
}
