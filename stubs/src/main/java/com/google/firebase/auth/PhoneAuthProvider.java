// Stand-in for Firebase Authentication's com.google.firebase.auth.PhoneAuthProvider: verifyPhoneNumber issues
// a random 6-digit code for the number and calls onCodeSent on the main looper; getCredential pairs the
// verification id with a typed code. Written from this app's callers.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> issued = new ConcurrentHashMap<>();   // verificationId -> {phone, code}
    private static final Map<String, String> lastCodeByPhone = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        issued.put(verificationId, new String[]{phoneNumber, code});
        lastCodeByPhone.put(phoneNumber, code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * SMS inbox stand-in (not part of Firebase): the last code issued for this phone number, or null.
     * The real app receives it by SMS; Robolectric tests read it here.
     */
    public static String lastIssuedCode(String phoneNumber) {
        return lastCodeByPhone.get(phoneNumber);
    }

    static String check(String verificationId, String smsCode) {
        String[] entry = verificationId == null ? null : issued.get(verificationId);
        return entry != null && entry[1].equals(smsCode) ? entry[0] : null;
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
