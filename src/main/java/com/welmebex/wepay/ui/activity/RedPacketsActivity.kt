/*
 * Shows the user's name and avatar from the intent extras and hosts a SendFragment with the paged
 * list of sent red packets.
 */
package com.welmebex.wepay.ui.activity

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.wepay.R
import com.welmebex.wepay.ui.fragment.SendFragment

/** 红包: the signed-in user (extras name, headUrl) and the red packets they sent. */
class RedPacketsActivity : BaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_red_packets)
    }

    override fun initActionBar() = wepayToolbar("红包")

    override fun fetchData() {
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name")
        // Glide loads the avatar asynchronously; a missing headUrl extra passes null, which Glide
        // treats as a failed load.
        Glide.with(this).load(intent.getStringExtra("headUrl")).into(findViewById<ImageView>(R.id.head))
        supportFragmentManager.beginTransaction().replace(R.id.container, SendFragment()).commit()
    }
}
