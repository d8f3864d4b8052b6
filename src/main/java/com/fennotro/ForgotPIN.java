/*
 * Checks that the new PIN has four characters and matches its confirmation, then sends it
 * encrypted and waits for onResponse. On success it shows a toast and closes; on failure it shows
 * a toast and stays open. Input problems are marked on the field itself, which also takes focus,
 * rather than shown as toasts.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

/**
 * Sets a new security PIN without the old one. The request carries the stored login password like
 * every request, which is what authorises the reset: FORGOT_PIN {new_pin} answers SUCCESS ("1")
 * or FAILED ("2").
 */
public class ForgotPIN extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtNewPIN, txtConfirmPIN;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.forgot_pin);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtNewPIN = findViewById(R.id.txtNewPIN);
        txtConfirmPIN = findViewById(R.id.txtConfirmPIN);
        btnSubmit = findViewById(R.id.btnSubmit);

        ClickGuard.guard(btnSubmit);
    }

    /**
     * The action-bar Up arrow acts like Back, so it closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onResetPINClick(View view) {
        if (checkInput()) {
            HashMap<String, String> data = new HashMap<>();
            // Only the new PIN goes into the request; the confirmation field is compared locally
            // and is not sent.
            data.put("new_pin", Global.encrypt(txtNewPIN.getText().toString().trim()));
            new ServerRequest(ForgotPIN.this, ForgotPIN.this, URLPaths.FORGOT_PIN, data, ForgotPIN.this, true).execute();
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty, then length other than 4, then
     * mismatch. For example, "123" fails on length before the confirmation is looked at, and
     * "1234" against "1243" marks the confirmation field. The length counts characters, not
     * digits.
     */
    private Boolean checkInput() {
        Boolean result = false;
        String pin = txtNewPIN.getText().toString().trim();
        if (pin.equals("")) {
            txtNewPIN.setError(getResources().getString(R.string.please_enter_new_PIN));
            txtNewPIN.requestFocus();
        } else if (pin.length() != 4) {
            txtNewPIN.setError(getResources().getString(R.string.please_enter_valid_pin));
            txtNewPIN.requestFocus();
        } else if (!pin.equals(txtConfirmPIN.getText().toString().trim())) {
            txtConfirmPIN.setError(getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
            txtConfirmPIN.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored here. A reply that is neither exact code falls through
        // without a message, and the screen stays open.
        if (!isError) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_change_security_access_pin));
            }
        }
    }
}
