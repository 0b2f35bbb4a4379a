package com.fenretix.sdk.wepay.constant

import a.a.a.a.b.Constants

/** The holder's toolbar colour o, under the name the result screens use. */
val color_bg_result: String get() = Constants.o

/** The holder's button colour p. */
val color_bg_judge: String get() = Constants.p
