/*
 * Shows the chat-background settings screen by setting its layout as the content view when the
 * activity is created.
 */
package com.minelin.wahu.ui.message

import android.os.Bundle

import com.minelin.wahu.R
import com.minelin.wahu.ui.base.BaseActivity

//设置聊天背景
class SetChatBackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_chat_back)
    }

}
