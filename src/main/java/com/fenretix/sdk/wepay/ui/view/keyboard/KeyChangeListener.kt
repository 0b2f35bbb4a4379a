package com.fenretix.sdk.wepay.ui.view.keyboard

import android.view.View

/** A key of [KeyboardView] was tapped: a digit gives its text and its code; delete gives an empty code. */
interface KeyChangeListener {
    /**
     * view is the tapped key; KeyboardView always passes non-null key and code.
     */
    fun onKeyChange(view: View?, key: String?, code: String?)
}
