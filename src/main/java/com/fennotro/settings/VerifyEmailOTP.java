/*
 * Lets the new member type the code mailed to them and compares it on the device with the OTP this
 * screen holds; the check itself makes no server call. onCreate reads the three extras, shows the
 * address and starts a one-minute countdown. onResendCodeClick asks for a new code, and onResponse
 * replaces the held OTP and restarts the countdown when the reply is not one of the four error
 * codes. countDownTimer is written by startTimer and cancelled in onDestroy, which stops only the
 * timer started last.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

/**
 * Checks the OTP mailed to the new member's address. EmailVerification passes "MobileNumber",
 * "EmailID" and the "OTP" it received; the typed code is compared with it here, and a match goes
 * on to MemberRegistration with the number and address. After a minute a new code can be asked
 * for (GENERATE_EMAIL_OTP {email}: "0" to "3" are errors, anything else is the new OTP).
 */
public class VerifyEmailOTP extends AppCompatActivity implements ServerResponseListener {

    private TextView tvMessage, tvResendOTP, count;
    private EditText txtOTP;
    private Button btnVerify;
    private LinearLayout resend_layout;

    /**
     * If any of the three extras is missing, none of them is read; OTP then stays empty and
     * onVerifyClick refuses every code, because an empty entry is refused and any other entry
     * cannot equal it.
     */
    private String MobileNumber = "", Email = "", OTP = "";
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_otp);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvMessage = findViewById(R.id.tvMessage);
        txtOTP = findViewById(R.id.txtOTP);
        btnVerify = findViewById(R.id.btnVerify);
        resend_layout = findViewById(R.id.resend_layout);
        count = findViewById(R.id.count);
        tvResendOTP = findViewById(R.id.tvResendOTP);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("EmailID") && intent.hasExtra("OTP")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
            Email = intent.getStringExtra("EmailID");
            OTP = intent.getStringExtra("OTP");
        }
        tvMessage.setText(String.format(getResources().getString(R.string.rpt_otp_sent_to), Email));

        // Started at once, so the resend link stays hidden for the first minute after the screen
        // opens.
        startTimer();
        ClickGuard.guard(btnVerify, tvResendOTP);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void onVerifyClick(View view) {
        String otp = txtOTP.getText().toString().trim();
        // Only the typed text is trimmed and the match is exact, so leading zeros count: 0123 does
        // not match 123.
        if (otp.equals("") || !otp.equals(OTP)) {
            txtOTP.setError(getResources().getString(R.string.please_enter_valid_otp));
            txtOTP.requestFocus();
        } else {
            Intent intent = new Intent(this, MemberRegistration.class);
            // Only the number and the address go on, not the code; finish drops this screen, so
            // going back from registration does not return here.
            intent.putExtra("MobileNumber", MobileNumber);
            intent.putExtra("EmailID", Email);
            startActivity(intent);
            finish();
        }
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        // Uses the address from the extras; the answer arrives in onResponse.
        data.put("email", Global.encrypt(Email));
        new ServerRequest(this, this, URLPaths.GENERATE_EMAIL_OTP, data, this, true).execute();
    }

    /**
     * The resend link shows once a minute has passed; until then the seconds count down.
     */
    private void startTimer() {
        tvResendOTP.setVisibility(View.GONE);
        resend_layout.setVisibility(View.VISIBLE);
        // Set before the timer starts, so the count shows a full minute even if a previous run
        // left a lower number.
        count.setText("60");
        countDownTimer = new CountDownTimer(60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows 59.
                count.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resend_layout.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Each of the four error replies keeps the current OTP and leaves the resend link
            // visible, so the user can ask again.
            if (response.equals("0")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Any other reply becomes the code with no format check, and the earlier mailed
                // code stops passing; restarting the timer hides the link for another minute.
                OTP = response;
                startTimer();
            }
        }
    }
}
