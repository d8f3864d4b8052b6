/*
 * Collects an email address and validates it locally, then asks the server whether it is already
 * registered. If it is not, it requests an email OTP and moves on to VerifyEmailOTP. Every request
 * shares the single onResponse callback, so SERVER_RESPONSE records which request is pending and
 * must be set before each execute. A third branch reads a dt_email_verification setting and either
 * requests the OTP or goes straight to MemberRegistration. The mobile number passed in is only
 * forwarded to the next screen.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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

import org.json.JSONObject;

public class EmailVerification extends AppCompatActivity implements ServerResponseListener {

    /**
     * Stays empty when the launching intent has no MobileNumber extra.
     */
    private String MobileNumber = "";
    private EditText txtEmailID;
    private Button btnSend;
    /**
     * Tags the request whose reply onResponse expects next and is compared with the constants
     * below; 0 matches none of them, so a reply arriving while it is still 0 is ignored.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer POST_EMAIL_ID = 3, CHECK_EMAIL_ID = 4, EMAIL_OTP_SETTING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        txtEmailID = (EditText) findViewById(R.id.txtEmailID);
        btnSend = (Button) findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
        }
        ClickGuard.guard(btnSend);
    }

    public void onSendClick(View v) {
        if (checkEmailInput()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));
            // Set before the request so the reply goes to the existence-check branch.
            SERVER_RESPONSE = CHECK_EMAIL_ID;
            new ServerRequest(this, EmailVerification.this, URLPaths.CHECK_EMAIL_ID_URL, postData, EmailVerification.this, true).execute();
        }
    }

    private Boolean checkEmailInput() {
        if (txtEmailID.getText().toString().trim().equals("")) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            txtEmailID.requestFocus();
            return false;
        } else if (!txtEmailID.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            txtEmailID.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without any message.
        if (!isError) {
            if (SERVER_RESPONSE.compareTo(POST_EMAIL_ID) == 0) {
                // The codes 0 to 3 are treated as failures and shown as toasts. Any other reply is
                // taken as the OTP itself and handed to VerifyEmailOTP with the trimmed address.
                if (response.equals("0")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(EmailVerification.this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", MobileNumber);
                    intent.putExtra("EmailID", txtEmailID.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                }
            } else if (SERVER_RESPONSE.compareTo(CHECK_EMAIL_ID) == 0) {
                // DOES_NOT_EXIST leads on to OTP generation; replies other than DOES_NOT_EXIST or
                // EXISTS produce nothing.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    generateOTP();
                } else if (response.equals(ResponseCodes.EXISTS.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (SERVER_RESPONSE.compareTo(EMAIL_OTP_SETTING) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String dt_email_verification = jsonObject.getString("dt_email_verification");

                    // "1" means email verification is on, so an OTP is requested; any other value
                    // skips verification and goes to registration.
                    if (dt_email_verification.equals("1")) {
                        generateOTP();
                    } else {
                        Intent intent = new Intent(EmailVerification.this, MemberRegistration.class);
                        intent.putExtra("MobileNumber", MobileNumber);
                        intent.putExtra("EmailID", txtEmailID.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads and encrypts the field again, so the address sent is whatever the field holds at this
     * moment.
     */
    private void generateOTP() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));
        // Sends the reply to the OTP branch of onResponse.
        SERVER_RESPONSE = POST_EMAIL_ID;
        new ServerRequest(this, EmailVerification.this, URLPaths.GENERATE_EMAIL_OTP, postData, EmailVerification.this, true).execute();
    }

}
