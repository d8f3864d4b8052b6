// Stand-in for OtpView (not served here): told when every digit of the code has been entered.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
