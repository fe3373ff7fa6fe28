// Stand-in for otpview's com.mukesh.OnOtpCompletionListener (not served): told the code once every
// box of an OtpView is filled.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
