/*
 * Checks a 6-digit email OTP against the code handed over in the launching intent and, on a match,
 * opens Registration with the mobile number, email and referral code. Digits come from an
 * InAppKeyboard wired to the OtpView's input connection, and submission runs when the view fills
 * up or the keyboard's submit is pressed. A 60-second countdown hides the resend link until it
 * ends; a resend request to GENERATE_EMAIL_OTP either yields one of four status codes shown as
 * toasts or a new OTP that replaces the stored one and restarts the countdown.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private InAppKeyboard keyboard;
    private OtpView otp_view;
    private LinearLayout resend_layout;
    private TextView tvResendOTP, count;

    private CountDownTimer countDownTimer;
    /**
     * OTP is compared locally in onSubmit and is overwritten whenever a resend returns a new code.
     */
    private String MobileNumber = "", OTP = "", Email = "", refer_code = "";
    /**
     * 60000 ms, so the countdown shows 60 seconds.
     */
    private Long timeCountInMilliSeconds = 1 * 60000L;

    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otp_view = findViewById(R.id.otp_view);
        resend_layout = findViewById(R.id.resend_layout);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        count = findViewById(R.id.count);

        Intent intent = getIntent();
        // All four extras must be present; if any one is missing, none are read and every field
        // keeps its empty default.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
            OTP = intent.getStringExtra("OTP");
            Email = intent.getStringExtra("EmailID");
            refer_code = intent.getStringExtra("ReferCode");
        }

        setProgressBarValues();
        createTimer();

        ClickGuard.guard(tvResendOTP);

        otp_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the OtpView's own touch handling never
                // runs and input arrives only through the InAppKeyboard connection set below.
                return true;
            }
        });

        InputConnection ic = otp_view.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                onSubmit();
            }
        });
    }

    /**
     * A false flag from the keyboard leaves the entry unsubmitted.
     */
    @Override
    public void onSubmitClick(Boolean enable) {
        if (enable) {
            onSubmit();
        }
    }

    private void onSubmit() {
        if (checkInput()) {
            // A well-formed but wrong code sets an error on the view and keeps the activity open
            // for another try.
            if (!(otp_view.getText().toString().trim().equals(OTP))) {
                otp_view.setError(getResources().getString(R.string.please_enter_valid_otp));
                otp_view.requestFocus();
            } else {
                Intent intent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                intent.putExtra("MobileNumber", MobileNumber);
                intent.putExtra("EmailID", Email);
                intent.putExtra("ReferCode", refer_code);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Both the empty and the wrong-length cases show the same toast; exactly 6 trimmed characters
     * are required.
     */
    private Boolean checkInput() {
        if (otp_view.getText().toString().trim().equals("")) {
            Global.showToast(CustomerVerifyEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        } else if (otp_view.getText().toString().trim().length() != 6) {
            Global.showToast(CustomerVerifyEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Hides the resend link and shows the countdown layout until onFinish swaps them back.
     */
    private void createTimer() {
        tvResendOTP.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resend_layout.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long timeLeftInMilliseconds) {
                // Integer division drops the fraction, so 59400 ms remaining shows "59".
                count.setText(String.valueOf(timeLeftInMilliseconds / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the label to 60 (60000 / 1000); setProgressBarValues then writes the same
                // fixed "60".
                count.setText(String.valueOf(timeCountInMilliSeconds / 1000));
                setProgressBarValues();
                timerStatus = TimerStatus.STOPPED;
                resend_layout.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    private void setProgressBarValues() {
        count.setText("60");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void onResendCodeClick(View view) {
        // Send OTP To Email
        HashMap<String, String> data = new HashMap<>();
        data.put("email", Global.encrypt(Email));
        ServerRequest request = new ServerRequest(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this, URLPaths.GENERATE_EMAIL_OTP, data, CustomerVerifyEmailOTP.this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // "0" to "3" are status codes mapped to toasts; any other reply is taken as the new
            // OTP.
            if (response.equals("0")) {
                Global.showToast(CustomerVerifyEmailOTP.this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                Global.showToast(CustomerVerifyEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                Global.showToast(CustomerVerifyEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                Global.showToast(CustomerVerifyEmailOTP.this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
            } else {
                OTP = response;
                createTimer();
            }
        }
    }
}
