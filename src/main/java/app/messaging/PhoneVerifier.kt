package app.messaging

import android.app.Activity
import com.google.firebase.auth.PhoneAuthProvider
import com.obrador.masolo.utils.MyApp
import java.util.concurrent.TimeUnit
import kk.i_2
import kk.j_2

class PhoneVerifier {
    /**
     * Returns null when the number cannot be parsed for the given country code, after printing the
     * stack trace.
     */
    fun toE164(number: String, countryCode: String): String? {
        val formatter = j_2.e(MyApp.getContext())

        return try {
            val parsedUser = formatter.T(number, countryCode)
            formatter.k(parsedUser, j_2.b_2.E164)
        } catch (e: i_2) {
            e.printStackTrace()
            null
        }
    }

    fun startPhoneVerification(
        phoneNumber: String,
        activity: Activity,
        callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    ) {
        // The verification code request times out after 60 seconds, and the results arrive on the
        // given callbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            60,
            TimeUnit.SECONDS,
            activity,
            callbacks
        )
    }
}
