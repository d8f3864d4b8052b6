/*
 * Registers a remitter by sending a mobile number and Aadhaar number to the server, then steers
 * the follow-up screens. onRegisterClick validates input with checkInput and posts the encrypted
 * fields together with the referenceKey received from the caller. onResponse either finishes with
 * RESULT_OK or, for status "4", opens the verification-code screen. onActivityResult chains that
 * screen into the sender KYC screen and finishes with RESULT_OK once KYC succeeds; pidwadh is
 * passed to both screens unchanged.
 */
package com.fennotro.banking.dmt.pay2new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay2NewDMTRemitterRegistration extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtMobileNumber, txtAadhaarNumber;
    private Button btnRegister;
    /**
     * Both values come from the launching intent and stay null if absent; referenceKey goes into
     * the registration request, while pidwadh is only forwarded to later screens.
     */
    private String referenceKey, pidwadh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtremitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtAadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();

        if (intent.hasExtra("MobileNumber"))
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));

        if (intent.hasExtra("referenceKey"))
            referenceKey = intent.getStringExtra("referenceKey");

        if (intent.hasExtra("pidwadh"))
            pidwadh = intent.getStringExtra("pidwadh");

        ClickGuard.guard(btnRegister);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onRegisterClick(View view) {
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();
            // Each value is encrypted separately with Global.encrypt before it goes into the
            // request map.
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            data.put("aadhaarNumber", Global.encrypt(txtAadhaarNumber.getText().toString().trim()));
            data.put("referenceKey", Global.encrypt(referenceKey));
            ServerRequest request = new ServerRequest(this, this,
                    URLPaths.PAY2NEW_DMT_REMITTER_REGISTRATION, data, this, true);
            request.execute();
        }
    }

    /**
     * Checks run in order and stop at the first problem: empty mobile, mobile not 10 characters,
     * empty Aadhaar, Aadhaar not 12 characters. Lengths count trimmed characters, not digits.
     * Mobile problems appear as toasts, and Aadhaar problems appear as an error on the field
     * itself.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        if (txtMobileNumber.getText().toString().trim().equals(""))
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        else if (txtMobileNumber.getText().toString().trim().length() != 10)
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        else if (txtAadhaarNumber.getText().toString().trim().equals("")) {
            txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            txtAadhaarNumber.requestFocus();
        } else if (txtAadhaarNumber.getText().toString().trim().length() != 12) {
            txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            txtAadhaarNumber.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Responses flagged as errors get no handling here.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);

                String status = json.getString("status");
                String message = json.getString("message");

                // Status "1" means registration is complete; the caller gets RESULT_OK with no
                // extras.
                if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);
                    setResult(RESULT_OK, new Intent(this, Pay2NewDMTMobileVerification.class));
                    finish();
                } else if (status.equals("4")) {
                    // Status "4" means a code must be verified. The referenceKey from this
                    // response, not the one this activity was started with, is sent on to the
                    // verification screen.
                    Global.showToast(this, ToastType.INFORMATION, message);

                    JSONObject data = json.getJSONObject("data");
                    String referenceKey = data.getString("referenceKey");

                    Intent intent = new Intent(this, Pay2NewDMTVerificationCode.class);
                    intent.putExtra("referenceKey", referenceKey);
                    intent.putExtra("pidwadh", pidwadh);
                    intent.putExtra("mobileNumber", txtMobileNumber.getText().toString().trim());

                    startActivityForResult(intent, 1234);
                } else {
                    // Any other status shows the server message as an error and leaves the form
                    // open for another try.
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, so the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1234 is the verification step; the referenceKey it returns starts the KYC
        // screen under request code 1111.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                String referenceKey = data.getStringExtra("referenceKey");
                Intent intent = new Intent(this, Pay2NewSenderKyc.class);
                intent.putExtra("referenceKey", referenceKey);
                intent.putExtra("mobileNumber", txtMobileNumber.getText().toString().trim());
                intent.putExtra("pidwadh", pidwadh);
                startActivityForResult(intent, 1111);
            }
        } else if (requestCode == 1111) {
            // KYC success closes this screen with RESULT_OK; cancelling at either step leaves the
            // user on this form.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent(this, Pay2NewDMTMobileVerification.class));
                finish();
            }
        }
    }
}
