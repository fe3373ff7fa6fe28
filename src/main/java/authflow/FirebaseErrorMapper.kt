/*
 * Maps a Firebase sign-in exception to an AuthError that pairs its error code with a message for
 * the user. The message comes from a fixed table keyed by code, or from the exception itself.
 */
package authflow

import com.google.firebase.auth.FirebaseAuthException

/**
 * Turns a sign-in failure's error code into the message shown to the user.
 */
object FirebaseErrorMapper {

    class AuthError(val code: String, val message: String)

    private val messages = mapOf(
        "ERROR_INVALID_PHONE_NUMBER" to "The phone number is not valid.",
        "ERROR_INVALID_VERIFICATION_CODE" to "The verification code is not valid.",
        "ERROR_SESSION_EXPIRED" to "The code has expired. Request a new one.",
        "ERROR_TOO_MANY_REQUESTS" to "Too many attempts. Try again later.",
        "ERROR_QUOTA_EXCEEDED" to "Too many codes were requested. Try again later."
    )

    fun fromException(exception: FirebaseAuthException): AuthError {
        val code = exception.errorCode ?: ""
        /**
         * Message fallback: the table entry for the code, else the exception's localized message,
         * else the bare code.
         */
        return AuthError(code, messages[code] ?: exception.localizedMessage ?: code)
    }
}
