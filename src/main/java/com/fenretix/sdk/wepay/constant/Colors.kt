package com.fenretix.sdk.wepay.constant

import a.a.a.a.b.Constants

/** The holder's toolbar colour, under the name the result screens use. */
val color_bg_result: String get() = Constants.toolBarColor

/** The holder's button colour. */
val color_bg_judge: String get() = Constants.buttonColor
