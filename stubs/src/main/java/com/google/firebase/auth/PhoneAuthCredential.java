// Stand-in for Firebase Authentication's com.google.firebase.auth.PhoneAuthCredential: a verification id
// and the code the user typed. Written from this app's callers.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    /** The phone number the code was issued for, or null if the code does not match. */
    String verify() {
        return PhoneAuthProvider.check(verificationId, smsCode);
    }
}
