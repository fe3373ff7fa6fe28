/*
 * Formats phone numbers for Firebase phone sign-in and starts the verification that sends the
 * code.
 */
package app.messaging

import android.app.Activity
import com.google.firebase.auth.PhoneAuthProvider
import com.obrador.masolo.utils.MyApp
import java.util.concurrent.TimeUnit
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneVerifier {
    fun toE164(number: String, countryCode: String): String? {
        val formatter = PhoneNumberUtil.getInstance()

        return try {
            val parsedUser = formatter.parse(number, countryCode)
            // The country code is the region used when the number has no leading +, so "(202)
            // 555-0100" with "US" becomes "+12025550100". Unparseable input yields null.
            formatter.format(parsedUser, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            null
        }
    }

    fun startPhoneVerification(
        phoneNumber: String,
        activity: Activity,
        callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    ) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            60,
            TimeUnit.SECONDS,
            activity,
            callbacks
        )
    }
}
