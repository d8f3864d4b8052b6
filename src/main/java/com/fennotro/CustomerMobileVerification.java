/*
 * Takes a customer's mobile number for sign-up, checks with the server whether it is already
 * registered and, if not, opens the OTP screen with the number and any referral code. onCreate
 * first closes the screen when saved username/password or email/pass credentials exist; otherwise
 * it reads a Firebase Dynamic Link for a "referrer" query parameter and keeps it in refer_code.
 * The send button validates input, stores which request is pending in SERVER_RESPONSE and posts
 * the encrypted number. onResponse reads SERVER_RESPONSE to pick how to parse the reply, so it
 * must be set before each request runs.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerMobileVerification extends AppCompatActivity implements ServerResponseListener {

    private EditText txtMobileNumber;
    private Button btnSend;
    private LinearLayout refer_layout;
    private TextView tvReferMessage;

    /**
     * Holds CHECK_MOBILE_NUMBER or POST_MOBILE_NUMBER for the request in flight; 0 matches neither
     * branch in onResponse, so a reply arriving then is ignored.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer CHECK_MOBILE_NUMBER = 2;
    private final Integer POST_MOBILE_NUMBER = 1;

    /**
     * Stays empty unless the dynamic link carries a referrer; it is passed on as the "ReferCode"
     * extra either way.
     */
    private String refer_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnSend = findViewById(R.id.btnSend);
        refer_layout = findViewById(R.id.refer_layout);
        tvReferMessage = findViewById(R.id.tvReferMessage);

        SharedPreferences loginSharedPreferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        SharedPreferences googleSharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        // Either stored login pair ends the activity at once, so the dynamic link is only read
        // when no saved login exists.
        if (loginSharedPreferences.contains("username") && loginSharedPreferences.contains("password")) {
            finish();
        } else if (googleSharedPreferences.contains("email") && googleSharedPreferences.contains("pass")) {
            finish();
        } else {
            try {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                }
                                // getBooleanQueryParameter reads "false" or "0" (any case) as
                                // false and a missing parameter as the given default, so only a
                                // present, non-false referrer value reaches the lookup below.
                                if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                                    String referrer = deepLink.getQueryParameter("referrer");
                                    if (referrer != null) {
                                        refer_code = referrer;
                                        // The string resource is used as a format pattern with the
                                        // code as its argument, and the layout stays hidden unless
                                        // a code was found.
                                        tvReferMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), refer_code));
                                        refer_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when finish() was called above, since finish() does not return from onCreate.
        ClickGuard.guard(btnSend);
    }

    /**
     * Does nothing when checkInput fails; on success the trimmed, encrypted number goes to
     * CHECK_MOBILE_NO_URL and the reply arrives in onResponse.
     */
    public void onSendClick(View view) {
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            // Must be set before execute so onResponse treats the reply as a plain existence code
            // rather than JSON.
            SERVER_RESPONSE = CHECK_MOBILE_NUMBER;
            ServerRequest request = new ServerRequest(this, CustomerMobileVerification.this, URLPaths.CHECK_MOBILE_NO_URL, data, CustomerMobileVerification.this, true);
            request.execute();
        }
    }

    /**
     * A reply with error set is dropped without any message; otherwise SERVER_RESPONSE decides
     * between the plain-code branch and the JSON branch.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // compareTo compares the Integer values rather than object references.
            if (SERVER_RESPONSE.compareTo(CHECK_MOBILE_NUMBER) == 0) {
                // Only DOES_NOT_EXIST advances to CustomerVerifyMobileOTP and closes this screen;
                // EXISTS shows a warning, and any other text is ignored.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("ReferCode", refer_code);
                    startActivity(intent);
                    finish();
                } else if (response.equals(ResponseCodes.EXISTS.toString())) {
                    Global.showToast(CustomerMobileVerification.this, ToastType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (SERVER_RESPONSE.compareTo(POST_MOBILE_NUMBER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status "1" carries the generated OTP forward to VerifyMobileOTPNormal with
                    // isRegistration set; any other status shows the server's "message" as an
                    // error.
                    if (status.equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(CustomerMobileVerification.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                        intent.putExtra("ReferCode", refer_code);
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isRegistration", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jsonObject.getString("message");
                        Global.showToast(CustomerMobileVerification.this, ToastType.ERROR, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the trimmed text, so " 9876543210 " passes the length test; "98765" is 5 characters
     * long and gets the invalid-number error. The empty case is reported separately before the
     * length and Global.validateMobileNumber checks.
     */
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
        return false;
    }

    /**
     * Posts the encrypted number to GENERATE_OTP and flags the reply for the JSON branch of
     * onResponse.
     */
    private void generateOTP() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
        SERVER_RESPONSE = POST_MOBILE_NUMBER;
        ServerRequest request = new ServerRequest(CustomerMobileVerification.this, CustomerMobileVerification.this, URLPaths.GENERATE_OTP, data, CustomerMobileVerification.this, true);
        request.execute();
    }
}
