/*
 * Takes a customer's mobile number through an in-app keypad and looks the customer up on the
 * server to decide which screen comes next. The keypad writes into the text field through an
 * InputConnection and calls onSubmitClick, which validates the number and calls
 * getCustomerInformation. onResponse either opens EkoRecipients with the customer's details and
 * closes this screen, or opens registration or OTP verification under request code 1234. When
 * either of those returns RESULT_OK, onActivityResult repeats the lookup with the number still in
 * the field.
 */
package com.fennotro.banking.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

import org.json.JSONObject;

public class EkoMobileVerification extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private TextInputEditText txtMobileNumber;
    private InAppKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        txtMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtMobileNumber.setTextIsSelectable(true);
        // The listener consumes every touch, so taps never reach the field's own touch handling;
        // digits are entered through the keypad.
        txtMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The InputConnection is built from the field itself and handed to the keypad, so the
        // keypad's key presses edit txtMobileNumber.
        InputConnection ic = txtMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }

    @Override
    public void onSubmitClick(Boolean status) {
        if (checkInput()) {
            getCustomerInformation();
        }
    }

    private Boolean checkInput() {
        Boolean valid = false;

        if (txtMobileNumber.getText().toString().trim().equals("")) {
            Global.showToast(EkoMobileVerification.this, ToastType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            Global.showToast(EkoMobileVerification.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reads the number from the field on each call, so a retry from onActivityResult sends what
     * the field holds at that moment.
     */
    private void getCustomerInformation() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", Global.encrypt(txtMobileNumber.getText().toString().trim()));

        new ServerRequest(EkoMobileVerification.this, EkoMobileVerification.this, URLPaths.EKO_GET_CUSTOMER_INFORMATION, map, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {

            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");

                // "2" passes the customer's limits and name as strings to EkoRecipients and closes
                // this screen. "1" shows the message and opens registration. "3" opens
                // EkoVerifyOTP with isMobileVerification set. Other statuses show the message as
                // an error; error responses do nothing.
                if (status.equals("2")) {
                    JSONObject data = object.getJSONObject("data");
                    String mobile = data.getString("mobile");
                    String used_limit = data.getString("used_limit");
                    String total_limit = data.getString("total_limit");
                    String available_limit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intent = new Intent(EkoMobileVerification.this, EkoRecipients.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("used_limit", used_limit);
                    intent.putExtra("total_limit", total_limit);
                    intent.putExtra("available_limit", available_limit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so backing out of EkoRecipients
                    // does not return here.
                    finish();

                } else if (status.equals("1")) {
                    Global.showToast(EkoMobileVerification.this, ToastType.ERROR, message);
                    Intent intent = new Intent(EkoMobileVerification.this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    // Registration and OTP share request code 1234, so onActivityResult cannot
                    // tell which one returned; an OK from either leads to a new lookup.
                    startActivityForResult(intent, 1234);

                } else if (status.equals("3")) {
                    JSONObject data = object.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");

                    Global.showToast(EkoMobileVerification.this, ToastType.INFORMATION, message);
                    Intent intent = new Intent(EkoMobileVerification.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    // isMobileVerification marks this OTP as part of mobile verification;
                    // EkoCustomerRegistration opens the same screen without it.
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(intent, 1234);
                } else {
                    Global.showToast(EkoMobileVerification.this, ToastType.ERROR, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the registration screen, a parse failure here also shows the generic
                // error_msg toast.
                Global.showToast(EkoMobileVerification.this, ToastType.ERROR, getResources().getString(R.string.error_msg));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            // Any other result code leaves the number in place so the user can submit it again.
            if (resultCode == RESULT_OK) {
                getCustomerInformation();
            }
        }
    }
}
