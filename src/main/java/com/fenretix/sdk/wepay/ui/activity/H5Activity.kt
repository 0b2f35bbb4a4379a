/*
 * Displays a web page in a WebView under a themed toolbar, taking the title from the toolBarTitle
 * extra and the address from the url extra.
 */
package com.fenretix.sdk.wepay.ui.activity

import a.a.a.a.b.ThemeColors

import android.graphics.Color
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.base.BaseActivity

class H5Activity: BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_h5)
    }

    override fun initActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra("toolBarTitle")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(ThemeColors.toolbarColor))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // 加载 h5 页面
        val wv = findViewById<WebView>(R.id.wv)
        // A missing url extra loads an empty string instead of passing null.
        wv.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
