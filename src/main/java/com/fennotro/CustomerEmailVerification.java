/*
 * Collects an email during sign-up and runs a two-step server exchange, using SERVER_RESPONSE to
 * tell the replies apart. onSendClick validates the input and posts the encrypted address to the
 * existence check. If the server answers DOES_NOT_EXIST, generateOTP posts the address to the
 * email OTP endpoint. A successful reply other than the codes "0" to "3" is taken as the OTP and
 * forwarded to CustomerVerifyEmailOTP, together with the mobile number, email and refer code, and
 * this screen then closes.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerEmailVerification extends AppCompatActivity implements ServerResponseListener {

    private String MobileNumber = "";

    private EditText txtEmailID;
    private Button btnSend;
    /**
     * Records which request was sent last; it must be set before each request starts, because
     * onResponse uses it to choose how to read the reply.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer POST_EMAIL_ID = 3, CHECK_EMAIL_ID = 4, EMAIL_OTP_SETTING = 1;
    private String refer_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        txtEmailID = findViewById(R.id.txtEmailID);
        btnSend = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both values stay empty strings and
        // are forwarded as such.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
            refer_code = intent.getStringExtra("ReferCode");
        }

        ClickGuard.guard(btnSend);
    }

    public void onSendClick(View view) {
        if (checkEmailInput()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));

            // Set before execute so that the reply is read as the existence check.
            SERVER_RESPONSE = CHECK_EMAIL_ID;
            new ServerRequest(CustomerEmailVerification.this, CustomerEmailVerification.this, URLPaths.CHECK_EMAIL_ID_URL, postData, CustomerEmailVerification.this, true).execute();
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty and matches Patterns.EMAIL_ADDRESS.
     * Otherwise it puts the matching error on the field and focuses it.
     */
    private Boolean checkEmailInput() {
        Boolean flag = false;
        if (txtEmailID.getText().toString().trim().equals("")) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            txtEmailID.requestFocus();
        } else if(!txtEmailID.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            txtEmailID.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(POST_EMAIL_ID) == 0) {
                // The OTP endpoint sends the codes "0" to "3" for failures, and each maps to a
                // toast. Any other text is the OTP itself.
                if (response.equals("0")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", MobileNumber);
                    intent.putExtra("EmailID", txtEmailID.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    intent.putExtra("ReferCode", refer_code);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // OTP screen does not return here.
                    finish();
                }
            } else if (SERVER_RESPONSE.compareTo(CHECK_EMAIL_ID) == 0) {
                // Only DOES_NOT_EXIST continues to the OTP step; EXISTS shows a warning, and any
                // other reply does nothing.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    generateOTP();
                } else if (response.equals(ResponseCodes.EXISTS.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (SERVER_RESPONSE.compareTo(EMAIL_OTP_SETTING) == 0) {
                try {
                    JSONObject json_result = new JSONObject(response);
                    String email_verification = json_result.getString("email_verification");
                    if (email_verification.equals("1")) {
                        generateOTP();
                    } else {
                        Intent intent = new Intent(CustomerEmailVerification.this, Registration.class);
                        intent.putExtra("MobileNumber", MobileNumber);
                        intent.putExtra("EmailID", txtEmailID.getText().toString().trim());
                        intent.putExtra("ReferCode", refer_code);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void generateOTP() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));

        // Switches the state before the second request so that its reply goes to the OTP branch of
        // onResponse.
        SERVER_RESPONSE = POST_EMAIL_ID;
        new ServerRequest(CustomerEmailVerification.this, CustomerEmailVerification.this, URLPaths.GENERATE_EMAIL_OTP, postData, CustomerEmailVerification.this, true).execute();
    }
}
