// Stand-in for OtpTextView's in.aabhasjindal.otptextview.OTPListener (not served): told of every
// change of an OtpTextView and of the code once all boxes are filled.
package in.aabhasjindal.otptextview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}
