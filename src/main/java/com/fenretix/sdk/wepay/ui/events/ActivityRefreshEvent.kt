package com.fenretix.sdk.wepay.ui.events

/** EventBus event: the screen of class [activity] should reload, or close when [isFinish] says so. */
class ActivityRefreshEvent(val activity: Class<*>, val isFinish: Boolean)
