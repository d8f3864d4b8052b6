/*
 * Collects a six-character OTP through an on-screen keyboard and sends it to the server, either to
 * verify a remitter's mobile number or to confirm deleting a beneficiary. onCreate reads the
 * intent extras that choose the mode and connects the in-app keyboard to the OTP field. It routes
 * both the keyboard's submit key and OTP completion into onSubmit. onSubmit validates the entry
 * with checkInput and posts encrypted values to the endpoint for that mode. onResponse parses the
 * JSON reply and, on success, returns RESULT_OK to the caller and finishes.
 */
package com.fennotro.banking.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private OtpView otp_view;
    private InAppKeyboard keyboard;

    /**
     * Which of these are set depends on the extras found in onCreate; onSubmit sends remitter_id
     * in both modes, plus mobile_number or beneficiary_id.
     */
    private String remitter_id, mobile_number, beneficiary_id;
    private TextView tvMessage;
    /**
     * Selects the delete-beneficiary endpoint in onSubmit and the immediate-finish path in
     * onResponse; when false, the remitter OTP endpoint is used.
     */
    private Boolean isDeleteBeneficiary = false;
    /**
     * Only affects which activity class the success result Intent names on the remitter path.
     */
    private Boolean isRegistration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otp_view = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);

        // Consuming every touch keeps the system soft keyboard from opening, so digits arrive only
        // through InAppKeyboard.
        otp_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // InAppKeyboard writes its keys into the OTP view through this InputConnection.
        InputConnection ic = otp_view.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without RemitterID nothing is read and every field stays null or false. With
        // MobileNumber, remitter verification is used. Otherwise, BeneficiaryID together with
        // isDeleteBeneficiary switches to deletion.
        if (intent.hasExtra("RemitterID")) {

            remitter_id = intent.getStringExtra("RemitterID");

            if (intent.hasExtra("MobileNumber")) {
                mobile_number = intent.getStringExtra("MobileNumber");

                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }

            } else if (intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiary_id = intent.getStringExtra("BeneficiaryID");
                isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);

            }

        }

        // Filling the last OTP slot submits automatically, so the same request may also come from
        // the keyboard's submit key.
        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                onSubmit();
            }
        });

    }

    @Override
    public void onSubmitClick(Boolean isSubmit) {
        if (isSubmit) {
            onSubmit();
        }
    }

    private void onSubmit() {
        if (checkInput()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("remitterid", Global.encrypt(remitter_id));
            parameters.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
            String URL;
            if (isDeleteBeneficiary){
                parameters.put("beneficiaryid", Global.encrypt(beneficiary_id));
                URL = URLPaths.INST_PAY_DELETE_BENEFICIARY_VALIDATE_OTP;
            }else {
                parameters.put("mobile_number", Global.encrypt(mobile_number));
                URL = URLPaths.INST_PAY_REMITTER_VALIDATE_OTP;
            }
            // The activity is passed as context, activity and response listener; the trailing true
            // is the showDialog argument, as in GetINSTPayBeneficiaries.
            new ServerRequest(this, this, URL, parameters, this,true).execute();
        }
    }

    /**
     * An empty entry and any length other than 6 show the same toast: "12345" fails, "123456"
     * passes.
     */
    private Boolean checkInput() {
        Boolean result = true;
        if (otp_view.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
            result = false;
        } else if (otp_view.getText().toString().trim().length() != 6) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
            result = false;
        }
        return result;
    }

    /**
     * Transport errors are ignored here. On status "1", the delete path finishes at once. The
     * remitter path finishes only when data.remitter.is_verified is "1", and otherwise stays open
     * after the success toast. Other statuses toast the server message. A JSONException is only
     * logged.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");
                if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);

                    if (isDeleteBeneficiary){
                        setResult(RESULT_OK, new Intent(this, INSTPayBeneficiaries.class));
                        finish();
                    } else {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject remitter = data.getJSONObject("remitter");
                        String remitter_id = remitter.getString("id");
                        String is_verified = remitter.getString("is_verified");
                        if (is_verified.equals("1")) {
                            // The Intent only carries the result back; setResult does not start
                            // the named activity.
                            Intent remitter_registration = new Intent(this, isRegistration ? INSTPayRemitterRegistration.class : INSTPayMobileVerification.class);

                            setResult(RESULT_OK, remitter_registration);
                            finish();
                        }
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
