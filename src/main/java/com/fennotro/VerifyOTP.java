package com.fennotro;

import android.content.Intent;

/**
 * Forgotten password, step 2: the code sent to "MobileNumber" proves the number is the user's,
 * and ForgotPassword then sets the new password.
 */
public class VerifyOTP extends MobileOTPActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_otp;
    }

    @Override
    protected String getMobileNumber() {
        return getIntent().getStringExtra("MobileNumber");
    }

    @Override
    protected void onOTPVerified() {
        Intent intent = new Intent(VerifyOTP.this, ForgotPassword.class);
        intent.putExtra("MobileNumber", getMobileNumber());
        startActivity(intent);
        finish();
    }
}
