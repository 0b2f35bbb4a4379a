package com.fenretix.sdk.wepay.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.activity.FaceActivity

/**
 * FaceActivity's top pane before a check: explains the live check. After a check that came back
 * without a picture (the activity passes its result code) it says so.
 */
class StartPageFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_start_page, container, false)

    /** The pane stays shown through a check; the activity merges the result code in before it resumes. */
    override fun onResume() {
        super.onResume()
        // A missing result code counts as RESULT_OK, so the first showing keeps the layout's hint.
        val resultCode = arguments!!.getInt(FaceActivity.EXTRA_RESULT_CODE, Activity.RESULT_OK)
        if (resultCode != Activity.RESULT_OK) {
            // Only switches the hint to the not-done text; nothing here switches it back.
            view!!.findViewById<TextView>(R.id.tv_start_hint).setText(R.string.sdk_face_not_done)
        }
    }
}
