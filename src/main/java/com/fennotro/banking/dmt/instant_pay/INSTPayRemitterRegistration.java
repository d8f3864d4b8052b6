/*
 * Registers a remitter from a mobile number, first and last name and pincode, then returns
 * RESULT_OK to the caller once the remitter is verified. onRegisterClick validates the form and
 * posts the encrypted fields. onResponse either opens INSTPayRemitterVerificationCode when the
 * server reports the remitter as unverified, or finishes at once when it is already verified. An
 * OK result from that verification screen, handled in onActivityResult, finishes this screen with
 * RESULT_OK too, so the caller gets the same result by either route.
 */
package com.fennotro.banking.dmt.instant_pay;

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

public class INSTPayRemitterRegistration extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtMobileNumber, txtFirstName, txtLastName, txtPincode;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtPincode = findViewById(R.id.txtPincode);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // The number from the caller only fills the field in, and it passes through the same
        // checks as typed input.
        if (intent.hasExtra("MobileNumber")) {
            String mobile_number = intent.getStringExtra("MobileNumber");
            txtMobileNumber.setText(mobile_number);
        }

        ClickGuard.guard(btnRegister);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs only when checkInput passes; each value is trimmed and passed through Global.encrypt
     * before posting.
     */
    public void onRegisterClick(View view) {
        if (checkInput()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            postData.put("name", Global.encrypt(txtFirstName.getText().toString().trim()));
            postData.put("surname", Global.encrypt(txtLastName.getText().toString().trim()));
            postData.put("pincode", Global.encrypt(txtPincode.getText().toString().trim()));

            String URL = URLPaths.INST_PAY_REMITTER_REGISTRATION;
            ServerRequest request = new ServerRequest(INSTPayRemitterRegistration.this, INSTPayRemitterRegistration.this, URL, postData, INSTPayRemitterRegistration.this, true);
            request.execute();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure. The mobile number must be exactly
     * 10 characters after trimming and the pincode exactly 6; this method checks only length, not
     * whether the characters are digits.
     */
    private Boolean checkInput() {
        Boolean valid = false;
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() != 10) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (txtFirstName.getText().toString().trim().equals("")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            txtFirstName.requestFocus();
        } else if (txtLastName.getText().toString().trim().equals("")) {
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            txtLastName.requestFocus();
        } else if (txtPincode.getText().toString().trim().equals("")) {
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPincode.requestFocus();
        } else if (txtPincode.getText().toString().trim().length() != 6) {
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPincode.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                String message = responseObject.getString("message");

                Global.showToast(INSTPayRemitterRegistration.this, ToastType.INFORMATION, message);

                if (status.equals("1")) {
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");

                    String remitter_id = remitter.getString("id");
                    String is_verified = remitter.getString("is_verified");

                    if (is_verified.equals("0")) {
                        Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", remitter_id);
                        intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                        intent.putExtra("isRegistration", true);
                        // The request code 1234 must match the check in onActivityResult.
                        startActivityForResult(intent, 1234);
                    } else if (is_verified.equals("1")) {
                        setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen; if verification is cancelled, the user stays here
        // and can register again.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
            finish();
        }
    }
}
