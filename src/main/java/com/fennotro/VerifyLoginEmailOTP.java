/*
 * Verifies a login by email OTP: on start it asks the server to email a code, stores the code the
 * server returns, and compares what the user types against it. Input comes only from the in-app
 * keyboard bound to the OTP view, and either a completed entry or the keyboard's submit leads to
 * onSubmit. A match saves the mobile number and password to preferences and requests a token. Each
 * code received starts a 60-second countdown that hides the resend link until it ends, and
 * onDestroy cancels the timer.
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
import com.fennotro.data.Token;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import java.util.HashMap;

public class VerifyLoginEmailOTP extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private InAppKeyboard keyboard;
    private OtpView otp_view;
    /**
     * Code from the server's last successful OTP request; it stays empty until one arrives, and
     * checkInput rejects empty input before any comparison.
     */
    private String OTP = "";
    private String MobileNumber = "";
    private String Password = "";
    private String Email;

    private LinearLayout resend_layout;
    private TextView count, tvResendOTP;

    // constant for timer
    private Long timeCountInMilliSeconds = 1 * 60000L;

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otp_view = findViewById(R.id.otp_view);
        resend_layout = findViewById(R.id.resend_layout);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        count = findViewById(R.id.count);

        Intent i = getIntent();
        // Nothing is sent and no countdown is prepared unless all three extras are present.
        if(i.hasExtra("MobileNumber") && i.hasExtra("Password") && i.hasExtra("Email")){
            this.MobileNumber = i.getStringExtra("MobileNumber");
            this.Password = i.getStringExtra("Password");
            this.Email = i.getStringExtra("Email");

            setProgressBarValues();
            sendOTP();
        }

        ClickGuard.guard(tvResendOTP);

        // Disable Keyboard
        otp_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Return true will disable pop up keyboard
            }
        });

        // Set Input Connection
        InputConnection inputConnection = otp_view.onCreateInputConnection(new EditorInfo());
        // Keys pressed on the in-app keyboard are written through the OTP view's own input
        // connection, just as system typing would be.
        keyboard.setInputConnection(inputConnection);

        keyboard.setSubmitListener(this);

        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Fires once every OTP box is filled, so the code is checked without pressing
                // submit.
                onSubmit();
            }
        });
    }

    @Override
    public void onSubmitClick(Boolean isVerify) {
        if(isVerify) {
            onSubmit();
        }
    }

    /**
     * Checks the length first, then compares the trimmed entry to the stored code; a wrong code
     * marks the view with an error and keeps focus there.
     */
    private void onSubmit(){
        if(checkInput()){
            if(otp_view.getText().toString().trim().equals(OTP)){     // If OTP is correct
                Global.savePreferences(VerifyLoginEmailOTP.this, MobileNumber, Password);   // Save Mobile Number and Password
                new Token(true, false).getToken(VerifyLoginEmailOTP.this, VerifyLoginEmailOTP.this);        // Get Token
            }else {
                otp_view.setError(getResources().getString(R.string.please_enter_valid_otp));
                otp_view.requestFocus();
            }
        }
    }

    /**
     * Empty and wrong-length entries get the same message, and only exactly six characters pass,
     * so 12345 is rejected.
     */
    private Boolean checkInput(){
        Boolean result = false;

        if(otp_view.getText().toString().trim().equals("")){    // If OTP is not entered
            Global.showToast(VerifyLoginEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        }else if (otp_view.getText().toString().trim().length() != 6){      // If OTP is invalid
            Global.showToast(VerifyLoginEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otp_view.requestFocus();
        }else {
            result = true;
        }

        return result;
    }

    private void createTimer() {
        tvResendOTP.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resend_layout.setVisibility(View.VISIBLE);

        // Ticks every second over 60000 ms, and each tick shows whole seconds left, so 45300 ms
        // remaining shows 45.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the label to 60 and swaps the countdown for the resend link.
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

    /**
     * Bound from the layout; the link is visible only after a countdown ends, and a newly received
     * code starts the countdown again.
     */
    public void onResendCodeClick(View view) {
        sendOTP();
    }

    private void sendOTP() {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", Global.encrypt(Email));
        new ServerRequest(VerifyLoginEmailOTP.this, VerifyLoginEmailOTP.this, URLPaths.GENERATE_EMAIL_OTP, data, VerifyLoginEmailOTP.this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // Replies 0 to 3 are status codes, each mapped to a toast; any other text is taken as
            // the OTP itself.
            if (response.equals("0")) {
                Global.showToast(VerifyLoginEmailOTP.this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                Global.showToast(VerifyLoginEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                Global.showToast(VerifyLoginEmailOTP.this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                Global.showToast(VerifyLoginEmailOTP.this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Replaces any earlier code, so after a resend only the newest code is accepted.
                OTP = response;
                createTimer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no code ever arrived; cancelling stops pending ticks from updating views of
        // the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private enum TimerStatus {
        STARTED,
        STOPPED
    }
}
