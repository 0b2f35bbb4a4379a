package a.a.a.a.b

/** Other names for the holder's toolbar and button colours. */
object ThemeColors {
    /**
     * Getters, not copies: each read returns the holder's current value, so later changes to
     * Constants show here.
     */
    val toolbarColor: String get() = Constants.toolBarColor
    val verifyButtonColor: String get() = Constants.buttonColor
}

/** Other names for the holder's name and agreement URLs. */
object AppConstants {
    val DEFAULT_NAME: String get() = Constants.nameDesc
    val USER_AGREEMENT_URL: String get() = Constants.serviceAgreementUrl
    val PRIVACY_POLICY_URL: String get() = Constants.privacyPolicyUrl
}
