/*
 * Runs an SMS code check for subclasses, which supply the layout, the mobile number and what
 * happens on success. onCreate wires the in-app keypad to the touch-blocked field. It then either
 * takes a code from getInitialOTP and starts the resend countdown, or asks the server for a fresh
 * code, whose reply sets OTP and starts the countdown. onSubmit compares the typed code once the
 * sixth character arrives or the keypad's submit key is pressed, and a match calls onOTPVerified.
 * The countdown hides the resend link for a minute and is cancelled in onDestroy.
 */
package com.fennotro;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.views.InAppKeyboard;
import com.fennotro.views.OnSubmitListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * What the SMS OTP screens share: GENERATE_OTP {mobile} answers {status:"1", otp} (or
 * {status, message}), the 6-digit code typed on the in-app keypad is compared with it, and a resend
 * is offered after 60 seconds. Each screen says which number, whether it already holds a code from
 * the screen before, and where a right code leads.
 */
abstract class MobileOTPActivity extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private EditText txtOTP;
    private InAppKeyboard keyboard;
    private TextView tvMessage, tvResendOTP, count;
    private LinearLayout resend_layout;
    /**
     * Only one countdown runs at a time: startTimer cancels the previous one before replacing it,
     * so repeated resends don't drive the same label from several timers.
     */
    private CountDownTimer countDownTimer;

    /**
     * An empty string means no code has arrived yet; onSubmit refuses to compare until the server
     * reply or getInitialOTP fills it.
     */
    private String OTP = "";
    /**
     * Sixty seconds in milliseconds. Ticks are shown in whole seconds by integer division, so
     * 42,700 ms shows as 42.
     */
    private static final long RESEND_AFTER = 60000L;

    protected abstract int getLayoutId();

    protected abstract String getMobileNumber();

    /**
     * A code the screen before already generated, or null to ask for one here.
     */
    protected String getInitialOTP() {
        return null;
    }

    protected abstract void onOTPVerified();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.verify_mobile_number);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtOTP = findViewById(R.id.txtOTP);
        keyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        count = findViewById(R.id.count);
        resend_layout = findViewById(R.id.resend_layout);

        // The extra can be missing, in which case getMobileNumber returns null; the message then
        // shows an empty number instead of "null".
        String mobile = getMobileNumber() != null ? getMobileNumber() : "";
        tvMessage.setText(getResources().getString(R.string.otp_message, mobile));

        txtOTP.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        txtOTP.setTextIsSelectable(true);
        // Consuming every touch keeps the system keyboard closed and the cursor fixed, so
        // characters arrive only through the InputConnection handed to the keypad.
        txtOTP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        InputConnection inputConnection = txtOTP.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        txtOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submits automatically at exactly six characters. A keypad submit with fewer
                // characters reaches onSubmit anyway and gets the invalid-code toast.
                if (s.length() == 6) {
                    onSubmit();
                }
            }
        });

        ClickGuard.guard(tvResendOTP);

        // A non-empty code from the previous screen skips the network request, and only the
        // countdown starts. Null or "" means a code is requested now.
        String initialOTP = getInitialOTP();
        if (initialOTP != null && !initialOTP.equals("")) {
            OTP = initialOTP;
            startTimer();
        } else {
            sendOTP();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSubmitClick(Boolean isSubmit) {
        onSubmit();
    }

    /**
     * Length is checked first, then whether a code exists, then the comparison. For example,
     * "12345" gives the invalid toast; "123456" before the server replies gives the regenerate
     * warning; six wrong digits clear the field, and because its length drops to 0 the watcher
     * does not submit again.
     */
    private void onSubmit() {
        String entered = txtOTP.getText().toString().trim();
        if (entered.length() != 6) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
        } else if (OTP.equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
        } else if (entered.equals(OTP)) {
            onOTPVerified();
        } else {
            txtOTP.setText("");
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    public void onResendCodeClick(View view) {
        sendOTP();
    }

    /**
     * Each call asks for a new code. The reply overwrites OTP, so an earlier code stops matching.
     */
    private void sendOTP() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", Global.encrypt(getMobileNumber()));
        new ServerRequest(this, this, URLPaths.GENERATE_OTP, data, this, true).execute();
    }

    /**
     * Swaps the resend link for the countdown; onFinish swaps them back when the minute is up.
     */
    private void startTimer() {
        tvResendOTP.setVisibility(View.GONE);
        resend_layout.setVisibility(View.VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(RESEND_AFTER, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resend_layout.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * On status "1" the code is stored and the countdown restarts. Otherwise the server's message
     * is shown and the resend link appears at once, so a retry needs no wait. A non-JSON body, or
     * a missing "status", "otp" or "message", lands in the catch and shows the no-response
     * warning.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals(ResponseCodes.SUCCESS.toString())) {
                    OTP = jsonObject.getString("otp");
                    startTimer();
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                    tvResendOTP.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_response));
            }
        }
    }
}
