package com.fennotro;

/**
 * Google sign-up: proves the mobile number ("Mobile") typed in UserRegistration with an SMS code,
 * and answers RESULT_OK so the registration goes ahead.
 */
public class UserRegVerifyOTP extends MobileOTPActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_reg_verify_otp;
    }

    @Override
    protected String getMobileNumber() {
        return getIntent().getStringExtra("Mobile");
    }

    @Override
    protected void onOTPVerified() {
        setResult(RESULT_OK);
        finish();
    }
}
