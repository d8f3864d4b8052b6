/*
 * Verifies a 7-character OTP typed on an in-app keyboard for the ids handed in by the launching
 * intent. Submission comes from either the keyboard's submit key or OTP completion. Both go
 * through checkInput and then post the encrypted ids and OTP to FINGPAY_VALIDATE_OTP.
 * SERVER_REQUEST records which request is outstanding, so onResponse parses only a validate-OTP
 * reply. On status "1" the ids returned by the server go back to the caller in a RESULT_OK intent
 * and the activity finishes.
 */
package com.fennotro.banking.onboarding.fingpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.fennotro.R;
import com.fennotro.banking.MoneyTransferInstructions1;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.fingpay_cms.FingpayCMS;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

import org.json.JSONObject;

public class FingpayVerifyOTP extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private OtpView otp_view;
    private InAppKeyboard keyboard;
    private String primaryKeyId = "", encodeFPTxnId = "";
    /**
     * Starts at 0, so a reply arriving before any submit is ignored by onResponse.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer FINGPAY_VALIDATE_OTP = 1;
    private boolean isCMSView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingpay_verify_otp);

        otp_view = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        // Consuming every touch keeps the system keyboard from taking over; input reaches the
        // field only through the in-app keyboard.
        otp_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The keyboard types into the OTP field through this input connection.
        InputConnection ic = otp_view.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("primaryKeyId") && intent.hasExtra("encodeFPTxnId")) {
            primaryKeyId = intent.getStringExtra("primaryKeyId");
            encodeFPTxnId = intent.getStringExtra("encodeFPTxnId");
            if (intent.hasExtra("isCMSView")) {
                isCMSView = intent.getBooleanExtra("isCMSView", false);
            }
        }

        // Completing the OTP submits through the same path as the keyboard's submit key.
        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                onSubmit();
            }
        });
    }

    @Override
    public void onSubmitClick(Boolean clicked) {
        // A false click is ignored.
        if (clicked) {
            onSubmit();
        }
    }

    private void onSubmit() {
        if (checkInput()) {
            // Must be set before the request is sent, because onResponse uses it to decide whether
            // to parse.
            SERVER_REQUEST = FINGPAY_VALIDATE_OTP;
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("primaryKeyId", Global.encrypt(primaryKeyId));
            parameters.put("encodeFPTxnId", Global.encrypt(encodeFPTxnId));
            parameters.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
            new ServerRequest(this,this, URLPaths.FINGPAY_VALIDATE_OTP, parameters,this, true).execute();
        }
    }

    private Boolean checkInput() {
        Boolean flag = false;
        // Empty input and wrong length give the same message; only exactly 7 characters after
        // trimming pass, so "123456" is rejected.
        if (otp_view.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        } else if (otp_view.getText().toString().trim().length() != 7) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo gives 0 only when the pending request is the OTP validation.
            if (SERVER_REQUEST.compareTo(FINGPAY_VALIDATE_OTP) == 0) {
                parseValidateOTPResponse(response);
            }
        }
    }

    private void parseValidateOTPResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            if (status.equals("1")) {
                // success
                Global.showToast(this, ToastType.SUCCESS, message);

                JSONObject dataObject = jsonObject.getJSONObject("data");
                // These locals shadow the fields; the server's ids go into the result while the
                // fields keep the values from the launching intent.
                String primaryKeyId = dataObject.getString("primaryKeyId");
                String encodeFPTxnId = dataObject.getString("encodeFPTxnId");

                Intent intent;
                if (isCMSView) {
                    intent = new Intent(this, FingpayCMS.class);
                } else {
                    intent = new Intent(this, MoneyTransferInstructions1.class);
                }
                // The caller receives the ids returned by the server, not the ones it passed in.
                intent.putExtra("primaryKeyId", primaryKeyId);
                intent.putExtra("encodeFPTxnId", encodeFPTxnId);

                setResult(RESULT_OK, intent);
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            // Parse failures are only logged; the user sees no message and stays on the screen.
            e.printStackTrace();
        }
    }

}
