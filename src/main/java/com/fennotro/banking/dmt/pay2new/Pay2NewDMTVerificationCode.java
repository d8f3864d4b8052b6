/*
 * An activity that takes a six-digit OTP and sends it to one of three server endpoints, chosen by
 * flags read from the launching intent: adding a beneficiary, deleting a beneficiary, or otherwise
 * verifying the remitter's mobile. onCreate wires the OtpView to the in-app keyboard and reads the
 * extras. The keyboard's submit button and a completed OTP both run onSubmit, which checks the
 * length and posts encrypted parameters. The reply arrives in onResponse, which on status "1" sets
 * RESULT_OK and finishes. In the default mode only, the result intent also carries a new
 * referenceKey from the response.
 */
package com.fennotro.banking.dmt.pay2new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay2NewDMTVerificationCode extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private OtpView otp_view;
    private InAppKeyboard keyboard;
    private String referenceKey, mobileNumber, beneficiaryId, pidwadh;
    private TextInputEditText txtMobileNumber;
    /**
     * At most one flag becomes true, because onCreate reads them in an else-if chain. When none is
     * set, onSubmit and onResponse both take their default (mobile verification) branch.
     */
    private Boolean isDelete = false, isMobileVerification = false, isAddBeneficiary = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtverification_code);

        otp_view = (OtpView) findViewById(R.id.otp_view);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        txtMobileNumber = (TextInputEditText)findViewById(R.id.txtMobileNumber);
        // Because every touch is consumed, the OtpView never gets focus from a tap, so text can
        // reach it only through the InAppKeyboard.
        otp_view.setOnTouchListener(new View.OnTouchListener() { // to disable the default keyboard popup
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //Must return true;
                return true;
            }
        });

        // The keyboard types into otp_view through this InputConnection, which is created with a
        // blank EditorInfo.
        InputConnection ic = otp_view.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // This fires once every OTP box is filled, so the code is submitted without pressing
        // submit, by the same path as the keyboard button.
        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                onSubmit();
            }
        });

        Intent intent = getIntent();
        // Without a referenceKey extra none of these fields are set, so they stay null and the
        // mobile field stays empty.
        if(intent.hasExtra("referenceKey")) {
            referenceKey = intent.getStringExtra("referenceKey");
            mobileNumber = intent.getStringExtra("mobileNumber");
            txtMobileNumber.setText(mobileNumber);
            // If several mode extras are present, isDelete wins, then isMobileVerification, then
            // isAddBeneficiary.
            if(intent.hasExtra("isDelete")) {
                isDelete = intent.getBooleanExtra("isDelete", false);
                beneficiaryId = intent.getStringExtra("beneficiaryId");
            } else if(intent.hasExtra("isMobileVerification")) {
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
            } else if(intent.hasExtra("isAddBeneficiary")) {
                isAddBeneficiary = intent.getBooleanExtra("isAddBeneficiary", false);
                beneficiaryId = intent.getStringExtra("beneficiaryId");
            }
            if(intent.hasExtra("pidwadh")) {
                pidwadh = intent.getStringExtra("pidwadh");
            }
        }
    }

    @Override
    public void onSubmitClick(Boolean flag) {
        // A false flag from the keyboard is ignored, so nothing is sent.
        if (flag) {
            onSubmit();
        }
    }

    private void onSubmit() {
        Boolean isValid = true;
        // The trimmed text must be exactly 6 characters. For example, "12345" shows the error
        // toast and sends no request.
        if (otp_view.getText().toString().trim().length() == 6) {
            isValid = true;
        } else {
            isValid = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The remitter mobile is read from the text field that onCreate filled from the
            // mobileNumber extra.
            if(isAddBeneficiary) {
                params.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
                params.put("referenceKey", Global.encrypt(referenceKey));
                params.put("beneficiaryId", Global.encrypt(beneficiaryId));
                params.put("remitterMobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                String URL = URLPaths.PAY2NEW_DMT_BENEFICIARY_REGISTRATION_OTP;
                ServerRequest request = new ServerRequest(this,this, URL, params,this, true);
                request.execute();
            } else if(isDelete) {
                params.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
                params.put("referenceKey", Global.encrypt(referenceKey));
                params.put("beneficiaryId", Global.encrypt(beneficiaryId));
                params.put("remitterMobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                String URL = URLPaths.PAY2NEW_DMT_DELETE_BENEFICIARY_OTP;
                ServerRequest request = new ServerRequest(this,this, URL, params,this, true);
                request.execute();
            } else {
                params.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
                params.put("referenceKey", Global.encrypt(referenceKey));
                params.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                String URL = URLPaths.PAY2NEW_DMT_OTP_VERIFICATION;
                ServerRequest request = new ServerRequest(this, this, URL, params, this, true);
                request.execute();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true, nothing happens here and the screen stays open.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status is compared as the string "1". Any other value shows the server message
                // as an error and keeps the activity open so the user can retry.
                if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);
                    if(isDelete) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if(isMobileVerification) { // Verify mobile
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if(isAddBeneficiary) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Only the default mode reads data.referenceKey. If the key is missing, a
                        // JSONException goes to the catch below after the success toast has
                        // already shown, and the activity stays open. The intent names
                        // Pay2NewDMTRemitterRegistration but is only handed back to the caller
                        // through setResult; nothing is started here.
                        String newReferenceKey = jsonObject.getJSONObject("data").getString("referenceKey");
                        Intent intent = new Intent(this, Pay2NewDMTRemitterRegistration.class);
                        intent.putExtra("referenceKey", newReferenceKey);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
