package com.fenretix.sdk.wepay.ui.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Base of FaceActivity's panes. Each pane starts with an empty arguments bundle, so the activity
 * can merge its intent's extras into it before showing the pane.
 */
abstract class AbstractFragment : Fragment() {
    init {
        // Set in init, so arguments is never null when the activity merges its extras.
        arguments = Bundle()
    }
}
