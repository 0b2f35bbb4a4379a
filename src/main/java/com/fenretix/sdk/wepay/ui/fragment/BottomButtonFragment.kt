package com.fenretix.sdk.wepay.ui.fragment

import a.a.a.a.b.Constants

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.sensetime.liveness.silent.SilentLivenessActivity

/**
 * FaceActivity's bottom pane: the button starts the live check (its result comes back to the
 * activity with request code 0, as ResultFragment's own start does). In the result state
 * ("extra_state" is STATE_RESULT) the same button is the retry.
 */
class BottomButtonFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bottom_button, container, false)
        val button = view.findViewById<Button>(R.id.btn_bottom)
        // Constants.buttonColor must be a color string that Color.parseColor accepts, or this
        // throws IllegalArgumentException.
        button.setBackgroundColor(Color.parseColor(Constants.buttonColor))
        // A missing extra counts as STATE_START, so the default label stays.
        if (arguments!!.getInt("extra_state", FaceActivity.STATE_START) == FaceActivity.STATE_RESULT) {
            button.setText(R.string.txt_detect_again)
        }
        button.setOnClickListener {
            // Started from the activity, not the fragment, so the result reaches the activity's
            // onActivityResult with request code 0.
            activity?.startActivityForResult(Intent(activity, SilentLivenessActivity::class.java), 0)
        }
        return view
    }
}
