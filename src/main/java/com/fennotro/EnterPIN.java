package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks for the 4-digit security PIN and checks it with VALIDATE_PIN {pin}. The server answers the
 * bare code FAILED ("2") for a wrong PIN, or {status:"1", token} for a right one; the token then
 * replaces Global.TOKEN, since this screen is also what a timed-out session comes back through.
 *
 * Where it goes next depends on how it was opened:
 * - isLogin (from Token at app start): on to HomeActivity, clearing the splash behind it.
 * - startActivityForResult (recharges, transfers, settlements): RESULT_OK with Boolean "Status".
 * - plain startActivity (a timed-out session): it closes and the screen below carries on.
 */
public class EnterPIN extends AppCompatActivity implements OnSubmitListener, ServerResponseListener {

    private EditText txtPIN;
    private InAppKeyboard keyboard;
    private TextView tvMessage, tvForgotPIN;

    private Boolean isLogin = false;

    private static final int PIN_LENGTH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);

        txtPIN = findViewById(R.id.txtPIN);
        keyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);
        tvForgotPIN = findViewById(R.id.tvForgotPIN);

        Intent intent = getIntent();
        isLogin = intent.getBooleanExtra("isLogin", false);

        // The message names what the PIN is about to allow.
        if (intent.getBooleanExtra("isRecharge", false)) {
            tvMessage.setText(R.string.validate_pin_before_recharge_bill_payment);
        } else if (intent.getBooleanExtra("isDMTIFT", false)) {
            tvMessage.setText(R.string.validate_pin_before_internal_payment_transfer);
        } else if (getCallingActivity() != null) {
            tvMessage.setText(R.string.validate_pin_before_transaction);
        } else {
            tvMessage.setText(R.string.please_enter_pin_to_continue);
        }

        // Digits come only from the in-app keypad.
        txtPIN.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        txtPIN.setTextIsSelectable(true);
        txtPIN.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        InputConnection inputConnection = txtPIN.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // The PIN is checked as soon as the fourth digit is in.
        txtPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH) {
                    validatePIN();
                }
            }
        });

        ClickGuard.guard(tvForgotPIN);
    }

    @Override
    public void onSubmitClick(Boolean isSubmit) {
        if (checkInput()) {
            validatePIN();
        }
    }

    private Boolean checkInput() {
        Boolean result = false;
        String pin = txtPIN.getText().toString().trim();
        if (pin.equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_pin_to_continue));
        } else if (pin.length() != PIN_LENGTH) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_pin));
        } else {
            result = true;
        }
        return result;
    }

    private void validatePIN() {
        HashMap<String, String> data = new HashMap<>();
        data.put("pin", Global.encrypt(txtPIN.getText().toString().trim()));
        new ServerRequest(EnterPIN.this, EnterPIN.this, URLPaths.VALIDATE_PIN, data, EnterPIN.this, true).execute();
    }

    public void onForgotPINClick(View view) {
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (response.equals(ResponseCodes.FAILED.toString())) {
                txtPIN.setText("");
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.invalid_pin));
            } else {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals(ResponseCodes.SUCCESS.toString())) {
                        if (json.has("token")) {
                            Global.TOKEN = json.getString("token");
                        }
                        onPINValidated();
                    } else {
                        txtPIN.setText("");
                        Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.invalid_pin));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_response));
                }
            }
        }
    }

    private void onPINValidated() {
        if (isLogin) {
            Intent intent = new Intent(EnterPIN.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent result = new Intent();
            result.putExtra("Status", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // At app start the splash sits below this screen; leaving without the PIN closes the app.
        if (isLogin) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
