package com.fennotro;

import android.content.Intent;

import com.fennotro.data.Global;
import com.fennotro.data.Token;

/**
 * Checks an SMS code the screen before has already generated ("OTP" for "MobileNumber"), then
 * carries on with that screen's flow, chosen by its flag:
 * "isLoginOTP" (with "Password"): save the login and go home; "isForgotPassword": ForgotPassword;
 * "isRegistration" (with "ReferCode"): CustomerEmailVerification; "isGoogleRegistration": RESULT_OK.
 */
public class VerifyMobileOTPNormal extends MobileOTPActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_mobile_otpnormal;
    }

    @Override
    protected String getMobileNumber() {
        return getIntent().getStringExtra("MobileNumber");
    }

    @Override
    protected String getInitialOTP() {
        return getIntent().getStringExtra("OTP");
    }

    @Override
    protected void onOTPVerified() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isLoginOTP", false)) {
            Global.savePreferences(VerifyMobileOTPNormal.this, getMobileNumber(), intent.getStringExtra("Password"));
            new Token(true, false).getToken(VerifyMobileOTPNormal.this, VerifyMobileOTPNormal.this);
        } else if (intent.getBooleanExtra("isForgotPassword", false)) {
            Intent next = new Intent(VerifyMobileOTPNormal.this, ForgotPassword.class);
            next.putExtra("MobileNumber", getMobileNumber());
            startActivity(next);
            finish();
        } else if (intent.getBooleanExtra("isRegistration", false)) {
            Intent next = new Intent(VerifyMobileOTPNormal.this, CustomerEmailVerification.class);
            next.putExtra("MobileNumber", getMobileNumber());
            next.putExtra("ReferCode", intent.hasExtra("ReferCode") ? intent.getStringExtra("ReferCode") : "");
            startActivity(next);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
