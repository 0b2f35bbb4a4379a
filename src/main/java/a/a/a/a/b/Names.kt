package a.a.a.a.b

/** Other names for the holder's colours: toolbar o, button p. */
object ThemeColors {
    val toolbarColor: String get() = Constants.o
    val verifyButtonColor: String get() = Constants.p
}

/** Other names for the holder's name b and agreement URLs r and q. */
object AppConstants {
    val DEFAULT_NAME: String get() = Constants.b
    val USER_AGREEMENT_URL: String get() = Constants.r
    val PRIVACY_POLICY_URL: String get() = Constants.q
}
