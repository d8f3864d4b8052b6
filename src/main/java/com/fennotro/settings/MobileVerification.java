/*
 * Checks a typed mobile number on the device, then asks the server whether it is already
 * registered, and moves on only when the reply says it does not exist. onSendClick runs checkInput
 * first and sends the request only when that returns true. The reply comes back through
 * onResponse, which reads the field again to get the number it hands to the next screen. The
 * server gets the number through Global.encrypt, but EmailVerification gets it as typed and
 * trimmed.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

/**
 * First step of registering a member: the new member's mobile number must not be registered yet
 * (CHECK_MOBILE_NO_URL {mobile} → "2" free, "1" taken). A free number goes on to
 * EmailVerification as "MobileNumber".
 */
public class MobileVerification extends AppCompatActivity implements ServerResponseListener {

    private EditText txtMobileNumber;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnSend = findViewById(R.id.btnSend);

        ClickGuard.guard(btnSend);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow in the action bar acts as the back key and closes this screen; the super
        // result is returned unchanged.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSendClick(View view) {
        // Nothing is sent while checkInput fails, so only ten-character numbers that pass
        // Global.validateMobileNumber reach the server.
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            new ServerRequest(this, this, URLPaths.CHECK_MOBILE_NO_URL, data, this, true).execute();
        }
    }

    private Boolean checkInput() {
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else {
            return true;
        }
        // Reached only after an error has been set on the field and the field has taken focus.
        return false;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error, or any reply other than the two codes, leaves the screen as it is with no
        // message.
        if (!isError) {
            if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                Intent intent = new Intent(this, EmailVerification.class);
                // The field is read again, trimmed but not encrypted; finish removes this screen,
                // so going back from the next one skips it.
                intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                startActivity(intent);
                finish();
            } else if (response.equals(ResponseCodes.EXISTS.toString())) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
            }
        }
    }
}
