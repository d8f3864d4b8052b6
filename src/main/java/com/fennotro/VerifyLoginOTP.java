package com.fennotro;

import com.fennotro.data.Global;
import com.fennotro.data.Token;

/**
 * Second login step for accounts that need an SMS code: on the right code for "MobileNumber" the
 * credentials ("MobileNumber", "Password") are saved and the session goes on to the home screen.
 */
public class VerifyLoginOTP extends MobileOTPActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_login_otp;
    }

    @Override
    protected String getMobileNumber() {
        return getIntent().getStringExtra("MobileNumber");
    }

    @Override
    protected void onOTPVerified() {
        Global.savePreferences(VerifyLoginOTP.this, getMobileNumber(), getIntent().getStringExtra("Password"));
        new Token(true, false).getToken(VerifyLoginOTP.this, VerifyLoginOTP.this);
    }
}
