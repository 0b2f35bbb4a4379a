package com.fenretix.sdk.wepay.constant

import a.a.a.a.b.a_2

/** The holder's toolbar colour o, under the name the result screens use. */
val color_bg_result: String get() = a_2.o

/** The holder's button colour p. */
val color_bg_judge: String get() = a_2.p
