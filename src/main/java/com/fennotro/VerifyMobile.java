/*
 * Checks that a mobile number belongs to a registered account before moving on to OTP entry.
 * onSendClick validates the field with checkInput, then sends the encrypted number through
 * ServerRequest with this activity as the listener. It records the request kind in SERVER_RESPONSE
 * so that onResponse knows how to read the reply. On EXISTS it opens VerifyOTP and closes this
 * screen, and on DOES_NOT_EXIST it shows a warning toast.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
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

public class VerifyMobile extends AppCompatActivity implements ServerResponseListener {

    private EditText txtMobileNumber;
    private Button btnSend;

    /**
     * Holds the kind of request most recently sent. It starts at 0, which matches neither constant
     * below, so onResponse acts on nothing until a send has set it.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer CHECK_MOBILE_NUMBER = 2;
    private final Integer POST_MOBILE_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);

        btnSend = findViewById(R.id.btnSend);
        ClickGuard.guard(btnSend);
    }

    public void onSendClick(View view) {
        // Nothing is sent when checkInput fails; it has already flagged the field and moved focus
        // there.
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();
            // The trimmed number goes through Global.encrypt, and only the encrypted form is sent
            // under the "mobile" key.
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));

            // This is set before execute so the reply is routed to the check branch in onResponse.
            this.SERVER_RESPONSE = CHECK_MOBILE_NUMBER;
            ServerRequest request = new ServerRequest(this, this, URLPaths.CHECK_MOBILE_NO_URL, data, this, true);
            request.execute();
        }
    }

    /**
     * Replies with hasError set are dropped without any message. compareTo compares the boxed
     * Integer values rather than their references.
     */
    public void onResponse(String response, boolean hasError) {
        if (!hasError) {
            if (this.SERVER_RESPONSE.compareTo(this.CHECK_MOBILE_NUMBER) == 0) {
                // The reply is matched against the string form of the response codes. Any other
                // text falls through both tests and nothing happens.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    Global.showToast(VerifyMobile.this, ToastType.WARNING, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                }
                else if (response.equals(ResponseCodes.EXISTS.toString())) {
                    Intent intent = new Intent(VerifyMobile.this, VerifyOTP.class);
                    // The plain trimmed number, not the encrypted one, is passed on. finish
                    // removes this screen, so going back from VerifyOTP does not return here.
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            } else if (this.SERVER_RESPONSE.compareTo(this.POST_MOBILE_NUMBER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(VerifyMobile.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isForgotPassword", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(VerifyMobile.this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the trimmed text is exactly 10 characters and also passes
     * Global.validateMobileNumber; for example, " 9876543210 " trims to 10 characters. An empty
     * field and any other failure each get their own error message and focus.
     */
    private Boolean checkInput() {
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
            return false;
        } else if ((txtMobileNumber.getText().toString().trim().length() == 10) && (Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())))
            return true;
        else {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
            return false;
        }
    }
}
