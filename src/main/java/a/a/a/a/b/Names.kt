package a.a.a.a.b

/** Other names for the holder's colours: toolbar o, button p. */
object ThemeColors {
    val toolbarColor: String get() = a_2.o
    val verifyButtonColor: String get() = a_2.p
}

/** Other names for the holder's name b and agreement URLs r and q. */
object AppConstants {
    val DEFAULT_NAME: String get() = a_2.b
    val USER_AGREEMENT_URL: String get() = a_2.r
    val PRIVACY_POLICY_URL: String get() = a_2.q
}
