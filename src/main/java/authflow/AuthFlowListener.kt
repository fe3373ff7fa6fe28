package authflow

/**
 * What the phone sign-in steps ask of their host activity.
 */
interface AuthFlowListener {
    fun requestVerificationCode(phoneNumber: String, countryCode: String)

    fun verifyCode(code: String)

    fun cancelVerification()
}
