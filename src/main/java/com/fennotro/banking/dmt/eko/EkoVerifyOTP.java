/*
 * Collects an OTP through an in-app keypad and sends it, with the sender mobile and a reference
 * id, to be verified; once a 60-second countdown ends, the user can ask for a new code. Both
 * network calls report to the same onResponse, so SERVER_REQUEST records which call was sent last
 * and routes the reply to the matching parser. A successful verify, or resend status "1", sets
 * RESULT_OK and closes the screen, while resend status "2" stores the new reference id and
 * restarts the countdown.
 */
package com.fennotro.banking.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class EkoVerifyOTP extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private EditText otp_view;
    private InAppKeyboard keyboard;
    private TextView tvResendCode, tvCounter;
    private LinearLayout resend_layout;

    /**
     * Starts empty and is replaced by the intent extra, then by each successful resend. The verify
     * request sends the current value as ref_no.
     */
    private String otp_ref_id = "";
    private String mobile_number;
    private CountDownTimer countDownTimer;
    /**
     * The countdown length, 60000 ms. onFinish divides it by 1000 to reset the label to 60.
     */
    private Long timeCountInMilliSeconds = 1 * 60000L;

    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;

    /**
     * Set to VERIFY_OTP or RESEND_OTP just before each request. The starting value 0 matches
     * neither branch in onResponse.
     */
    private Integer SERVER_REQUEST = 0;
    private Integer VERIFY_OTP = 1;
    private Integer RESEND_OTP = 2;
    /**
     * Chooses which activity class goes into the result intent when resend returns status "1". It
     * stays false when the extra is absent.
     */
    private Boolean isMobileVerification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otp_view = (EditText) findViewById(R.id.otp_view);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        tvResendCode = (TextView) findViewById(R.id.tvResendCode);
        tvCounter = (TextView) findViewById(R.id.tvCounter);
        resend_layout = (LinearLayout) findViewById(R.id.resend_layout);

        // Consume touches so the system keyboard stays hidden; input comes from the in-app keyboard
        otp_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keypad writes into otp_view through this InputConnection. This activity is
        // registered as the keypad's submit listener, so onSubmitClick receives its submit events.
        InputConnection inputConnection = otp_view.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent in = getIntent();
        // If either extra is missing, mobile_number stays null and otp_ref_id stays empty, but the
        // timer below still starts.
        if(in.hasExtra("MobileNumber") && in.hasExtra("otp_ref_id")){
            mobile_number = in.getStringExtra("MobileNumber");
            otp_ref_id = in.getStringExtra("otp_ref_id");

            if(in.hasExtra("isMobileVerification"))
                isMobileVerification = in.getBooleanExtra("isMobileVerification", false);
        }
        // Starts the first countdown at once, hiding the resend link until it runs out.
        createTimer();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onSubmitClick(Boolean value) {
        // Only true submits; false is ignored.
        if(value)
            onSubmit();
    }

    private void onSubmit() {
        if(checkInput()){
            // Set before sending so that onResponse passes the reply to parseVerifyOTPJSON.
            SERVER_REQUEST = VERIFY_OTP;

            HashMap<String, String> map = new HashMap<>();
            map.put("mobile_number", Global.encrypt(mobile_number));
            map.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
            map.put("ref_no", Global.encrypt(otp_ref_id));

            ServerRequest request = new ServerRequest(this, this, URLPaths.EKO_VERIFY_OTP, map, this, true);
            request.execute();
        }
    }

    /**
     * Rejects only an empty or whitespace-only OTP; length and digits are not checked here.
     */
    private Boolean checkInput() {
        boolean flag = true;
        if (otp_view.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        }
        return flag;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values rather than object references.
            if (SERVER_REQUEST.compareTo(VERIFY_OTP) == 0) {
                parseVerifyOTPJSON(response);
            } else if (SERVER_REQUEST.compareTo(RESEND_OTP) == 0) {
                parseResendOTPJSON(response);
            }
        }
    }

    private void createTimer() {
        tvResendCode.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resend_layout.setVisibility(View.VISIBLE);

        // Shows 60 straight away. onTick then prints the whole seconds left, so 59400 ms left
        // shows 59.
        tvCounter.setText("60");
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCounter.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the label to 60 for the next run while the resend link replaces the
                // countdown row.
                tvCounter.setText(String.valueOf(timeCountInMilliSeconds / 1000));
                timerStatus = TimerStatus.STOPPED;

                resend_layout.setVisibility(View.GONE);
                tvResendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Sends only the encrypted mobile number. parseResendOTPJSON reads the reply and may store a
     * new otp_ref_id.
     */
    public void onResendCodeClick(View v) {
        SERVER_REQUEST = RESEND_OTP;
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", Global.encrypt(mobile_number));
        ServerRequest request = new ServerRequest(this, this, URLPaths.EKO_RESEND_OTP, map, this, true);
        request.execute();
    }

    private void parseVerifyOTPJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            // Status "1" shows the server message and keeps the screen open for another try. "2"
            // returns RESULT_OK and closes, and other values do nothing.
            switch (status) {
                case "1":
                    Global.showToast(this, ToastType.ERROR, message);
                    break;
                case "2":
                    Global.showToast(this, ToastType.SUCCESS, message);
                    // The result intent names EkoCustomerRegistration but carries no extras.
                    Intent intent = new Intent(this, EkoCustomerRegistration.class);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseResendOTPJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            // "0" is ignored, "1" closes with RESULT_OK, "2" delivers a new code, and "3" shows an
            // error while the screen stays open.
            switch (status) {
                case "0":
                    break;
                case "1":
                    Global.showToast(this, ToastType.INFORMATION, message);
                    Intent in = isMobileVerification ? new Intent(this, EkoMobileVerification.class) : new Intent(this, EkoCustomerRegistration.class);
                    setResult(RESULT_OK, in);
                    finish();
                    break;
                case "2":
                    Global.showToast(this, ToastType.SUCCESS, message);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The new reference replaces the old one, so the next verify sends it as
                    // ref_no. createTimer then hides the resend link and restarts the 60-second
                    // countdown.
                    otp_ref_id = data.getString("otp_ref_id");
                    createTimer();
                    break;
                case "3":
                    Global.showToast(this, ToastType.ERROR, message);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
