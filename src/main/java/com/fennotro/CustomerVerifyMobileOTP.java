package com.fennotro;

import android.content.Intent;

/**
 * Sign-up, step 2: proves the new mobile number ("MobileNumber") with an SMS code, then goes on to
 * CustomerEmailVerification with the number and the referral code ("ReferCode").
 */
public class CustomerVerifyMobileOTP extends MobileOTPActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_verify_mobile_otp;
    }

    @Override
    protected String getMobileNumber() {
        return getIntent().getStringExtra("MobileNumber");
    }

    @Override
    protected void onOTPVerified() {
        Intent intent = new Intent(CustomerVerifyMobileOTP.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", getMobileNumber());
        intent.putExtra("ReferCode", getIntent().hasExtra("ReferCode") ? getIntent().getStringExtra("ReferCode") : "");
        startActivity(intent);
        finish();
    }
}
