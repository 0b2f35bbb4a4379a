package com.welmebex.wepay.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ObservableField
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R

/** Sets the screen's toolbar as its action bar with a back arrow. */
internal fun BaseActivity.wepayToolbar(title: String) {
    findViewById<Toolbar>(R.id.toolbar).title = title
    setSupportActionBar(findViewById(R.id.toolbar))
    // supportActionBar is null only when no action bar was set.
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

/** Keeps the field equal to the typed text. */
internal fun EditText.typedInto(field: ObservableField<String>) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Runs after every edit, so the field holds the whole current text; an emptied box stores "".
    override fun afterTextChanged(s: Editable?) = field.set(s.toString())
})
